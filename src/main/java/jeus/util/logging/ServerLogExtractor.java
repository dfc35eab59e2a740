/*
 * Copies part of the server log into a new temp file in the server's tmp directory and returns
 * that file's path, which the caller later passes to removeTempLogFile. getLogFileName picks the
 * source log and creates the temp file. getLogText then either takes the last N lines, or
 * binary-searches byte offsets for the first "[" header line whose timestamp is at or after
 * baseTime and copies up to N lines from there. N defaults to 100.
 */
package jeus.util.logging;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jeus.server.JeusEnvironment;
import jeus.server.ServerContext;

public class ServerLogExtractor {
    /**
     * Used in place of numberOfLine when the caller passes 0.
     */
    private final int DEFAULT_LINE_VALUE=100;
    private final String DEFAULT_LOG_FILE_NAME="JeusServer.log";
    
    
    /**
     * Element 0 is the log to read; element 1, added only when the temp file can be created, is
     * the output path.
     */
    public List<String> getLogFileName(String baseTime){
        ServerContext serverContext= JeusEnvironment.currentServerContext();
        List<String> logFileName=new ArrayList<String>(); 
        String originFileName=serverContext.getServerLogDirPath()+File.separator+DEFAULT_LOG_FILE_NAME;
        
        // baseTime must start with the yyyy.MM.dd day followed by a space, because the day part is
        // taken before the first space with its dots removed to build the rolled file name.
        if(baseTime!=null){
            // logs of earlier days are rolled into JeusServer_yyyyMMdd.log
            if(!baseTime.startsWith(new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis()))))
                originFileName=serverContext.getServerLogDirPath()+File.separator+"JeusServer_"+baseTime.split(" ")[0].replace(".", "")+".log";
            // If no rolled file exists for that day, reading falls back to the current
            // JeusServer.log.
            File f=new File(originFileName);
            if(!f.exists()){
                 originFileName=serverContext.getServerLogDirPath()+File.separator+DEFAULT_LOG_FILE_NAME;
            } 
            logFileName.add(originFileName);
        }else {
            logFileName.add(originFileName);
        }
        
        
        try{
            // createTempFile creates a uniquely named empty file with prefix "temp" and suffix
            // "ServerLogFile", which the extractor later overwrites.
            logFileName.add(File.createTempFile("temp", "ServerLogFile", new File(serverContext.getTmpDirPath())).getPath());
        }catch(Exception ignored){
            
        }
     
        
       return logFileName;
   }
    
    /**
     * Returns the temp file path, not the text. The helpers' boolean results are not checked, so
     * the path is returned even when extraction fails and the file is left empty or partial.
     */
    public String getLogText(String baseTime,int numberOfLine){
        int line=DEFAULT_LINE_VALUE;
        List<String> logFileName= getLogFileName(baseTime);
        String originalLogFileName=logFileName.get(0);
        String resultFileName=logFileName.get(1);
        
        // 0 selects the default of 100; any other value, negatives included, is used as given.
        if(numberOfLine!=0) line=numberOfLine;
        
        if(baseTime==null)
            getLogTextWithOutTime(originalLogFileName, resultFileName, line);
        else
            getLogTextWithTime(originalLogFileName, resultFileName, line, baseTime);
            
        return resultFileName;
    }
    
    /**
     * Returns false when delete reports failure or throws.
     */
    public boolean removeTempLogFile(String tempLogFileName){
        boolean result=false;
        
        try{
            File f= new File(tempLogFileName);
            result= f.delete();
            return result;
        }
        catch(Exception e){
            return false;
        }
        
    }
    
    private boolean getLogTextWithOutTime(String originalLogFileName,String resultFileName,int line){
        long pos;
        String text="";
        byte[] buff;
        BufferedWriter out = null;
        RandomAccessFile file = null;
        int lineCount=0;
        
        try{
            out = new BufferedWriter(new FileWriter(resultFileName)); 
            
            file= new RandomAccessFile(originalLogFileName,"r");
            long fileSize=file.length();
            // scan backwards from near the end of the file, counting line breaks
            pos=fileSize-5;
            do{
                file.seek(pos);
                if(file.readByte()=='\n') lineCount++; 
                
                if(lineCount==line) break;
                else pos--;

            }while(pos!=-1);

            ByteArrayOutputStream bytes= new ByteArrayOutputStream();
            // pos+1 skips the newline itself; when pos is -1 this is offset 0.
            file.seek(pos+1);
            while(file.getFilePointer()!=file.length()){
                buff= new byte[1024];
                // read returns the count actually read, so only that many bytes of each buffer are
                // kept.
                bytes.write(buff, 0, file.read(buff));
            }
            // The bytes are decoded once as a whole, so no character is split between reads.
            // NUL characters are stripped here.
            text= new String(bytes.toByteArray());
            text=text.replace("\0", "");
            out.write(text);
            file.close();
            out.close();
            return true;
                   
        }catch(Exception ex){
            return false;
        }finally{
            try{if(out!=null) out.close();}catch(Exception ignored){}
            try{if(file!=null) file.close();}catch(Exception ignored){}
        }
    }
    
    private boolean getLogTextWithTime(String originalLogFileName,String resultFileName,int line,String baseTime){
        long pos,fileRight,fileMid,fileLeft,lineStart;
        BufferedWriter out = null;
        RandomAccessFile file = null;
        int lineCount=0;
        String text="";
        
        try{
            out = new BufferedWriter(new FileWriter(resultFileName)); 
            
            file= new RandomAccessFile(originalLogFileName,"r");
            boolean startFlag=false;
            fileRight=file.length();
            fileLeft=0;
            fileMid=fileLeft;
            
            // binary search for the first log entry at or after baseTime
            do{  
                fileMid=(fileLeft+fileRight)/2;
                // Backs up from the midpoint to the previous newline, so the next readLine begins
                // at a line start.
                pos=fileMid;
                do{
                    file.seek(pos);
                    if(file.readByte()=='\n') break;
                    pos--;
                }while(pos!=-1);
                // Reaching the file start ends the search, and copying begins at offset 0.
                if(pos==-1){
                    pos=0;
                    break;
                }
                // Continuation lines are skipped until a header line starting with "[" is reached.
                do{
                    text = file.readLine();                   
                }while(!text.startsWith("["));
                
                // Lines starting with "[" but too short to hold a timestamp are skipped as well.
                while(text.length()<=20){
                    do{
                        text = file.readLine();
                    }while(!text.startsWith("["));
                }
                if(text.length()>20){
                    // Characters 1 to 19 after "[" are compared as text with baseTime. This
                    // follows time order only when both are fixed-width, zero-padded timestamps.
                    if(text.substring(1,20).compareTo(baseTime)<0&&text.startsWith("[")){                     
                        do{
                            // The offset is recorded before each read, so it points at the start
                            // of the header that is finally read.
                            lineStart=file.getFilePointer();
                            text = file.readLine();
                        }while(!text.startsWith("["));
                            
                        // If the next header is at or after baseTime while the previous one was
                        // before it, this header is the first match.
                        if(text.substring(1,20).compareTo(baseTime)>=0){
                            startFlag=true;
                            // Copying starts at the offset where this header line was read.
                            pos=lineStart;
                                       
                        }else 
                            fileLeft=fileMid;                  
                    }else{ 
                    // A header at or after baseTime moves the right bound down to the midpoint.
                    fileRight=fileMid; 
                    } 
                }                 
            }while(!startFlag||fileLeft>=fileRight);
     
            file.seek(pos);
            while(file.getFilePointer()!=file.length()){
                text=file.readLine();              
                text=new String(text.getBytes("ISO-8859-1"),"UTF-8");  // readLine decodes bytes as ISO-8859-1, re-decode as UTF-8
            
                out.write(text);
        
                out.newLine();
                lineCount++;
                // Stops after `line` lines. Continuation lines count toward that limit as well.
                if(lineCount==line) break;
            }
            
            file.close();
            out.close();
            return true;
                   
        }catch(Exception ex){
            return false;
        }finally{
            try{if(out!=null) out.close();}catch(Exception ignored){}
            try{if(file!=null) file.close();}catch(Exception ignored){}
        }
        
    }
}
