/*
 * Builds a static table from class name to module group ID. init first creates the JeusModuleList
 * class, whose constructor fills the shared JeusModule.moduleList with module suffixes such as
 * "TM". It then loads each JeusModule_<suffix> class in turn and creates it, which swaps in that
 * module's class names, and files each name under the suffix's ID. getGroupId only looks names up,
 * so it returns null for any name until init has run.
 */
package jeus.utility.loganalyzer.common;

import java.util.HashMap;

public final class ModuleManager {
        /**
         * Keys are simple class names and values are ID strings "1" to "6"; the initial capacity
         * is sized for a few thousand names.
         */
        private static HashMap moduleTable = new HashMap(2500);
        public static boolean inited = false;

        public static void init() throws Exception{
        	// The flag is set before any loading, so it stays true even when init fails partway.
        	inited = true;
                String nameBase   = "jeus.utility.loganalyzer.common.JeusModule";
                String list = "jeus.utility.loganalyzer.common.JeusModuleList";
                Class moduleListObj = null;
                Class tableObj   = null;
                try{
                        try{
                                // If this class is missing, the trace is printed and moduleListObj
                                // stays null, so the newInstance call below fails and the outer
                                // catch ends init.
                                moduleListObj = Class.forName(list);
                        }catch(Throwable t){
                                t.printStackTrace();
                        }
                        // instantiating sets the shared JeusModule.moduleList
                        JeusModule module = (JeusModule)moduleListObj.newInstance();
                        // This keeps a reference to the suffix array, because each module
                        // constructor below assigns a new array to the same shared field.
                        String[] lists = JeusModule.moduleList;
                        String moduleID = null;
                        for(int i=0; i < lists.length; i++) {
                                try{
                                        tableObj   = Class.forName(nameBase + "_" + lists[i]);
                                } catch (Throwable t){
                                        throw new Exception("[ModuleManager] fail to loading classname class");
                                }

                                if (lists[i].equals("JEUSMANAGER")) moduleID = "1";
                                else if (lists[i].equals("WEB")) moduleID = "2";
                                else if (lists[i].equals("EJB")) moduleID = "3";
                                else if (lists[i].equals("JMS")) moduleID = "4";
                                else if (lists[i].equals("WEBSERVER")) moduleID = "5";
                                else if (lists[i].equals("TM")) moduleID = "6";
                                // Creating the module replaces JeusModule.moduleList, so the read
                                // on the next line returns that module's class names.
                                JeusModule module1 = (JeusModule)tableObj.newInstance();
                                String[] tables = JeusModule.moduleList;
                                for(int j=0; j < tables.length; j++) {
                                                // A class name listed by more than one module keeps
                                                // the ID of the module processed last.
                                                parseList(tables[j], moduleID);
                }
                        }
                } catch(Throwable t){
                        // Every failure ends up here, including the Exception thrown above, so
                        // init prints the trace and returns with whatever modules were already
                        // filed.
                        t.printStackTrace();
            }

	}

        private static void parseList(String nameList, String moduleID) {
                moduleTable.put(nameList, moduleID);
        }


        public static String getGroupId(String classname){
                return (String)moduleTable.get(classname);
        }
}
