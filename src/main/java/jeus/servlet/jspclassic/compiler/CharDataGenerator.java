package jeus.servlet.jspclassic.compiler;

/**
 * Emits template text as out.write calls holding an escaped Java string literal, splitting data
 * longer than ONE_WRITE_LIMIT chars into several calls.
 */
public class CharDataGenerator extends Generator
{

    char[] chars;

    private static final int ONE_WRITE_LIMIT = 8192;

    public CharDataGenerator(char[] chars, Mark start, Mark stop)
    {
        this.start = start;
        this.stop = stop;
        this.chars = chars;
    }

    // generates code
    public void generate(ServletWriter writer, String phase)
    {

        int limit = 0;
        limit = chars.length;

        // Split large character data into several writes
        if (limit > ONE_WRITE_LIMIT)
        {
            // For 20000 chars: blocks 2, remainder 3616, so [0,8192) and [8192,16384) are written,
            // then the final call writes [16384,20000). An exact multiple ends with an empty
            // write.
            int blocks = limit / ONE_WRITE_LIMIT;
            int remainder = limit % ONE_WRITE_LIMIT;
            for (int i = 0; i < blocks; i++)
                writeOneBlock(writer, (i + 1) * ONE_WRITE_LIMIT, i * ONE_WRITE_LIMIT);
            // remaining partial block
            writeOneBlock(writer, limit, blocks * ONE_WRITE_LIMIT);
        }
        else
        {
            writeOneBlock(writer, limit, 0);
        } // if~else

    } // generate()

    private void writeOneBlock(ServletWriter writer, int limit, int starting)
    {

        writer.indent();
        writer.print("out.write(\"");
        StringBuffer sb = new StringBuffer();
        // starting is inclusive and limit exclusive.
        for (int i = starting; i < limit; i++)
        {
            int ch = (int) chars[i];
            switch (ch)
            {
                // A lone '\r', or one at the end of the data, becomes a line break. In a "\r\n" pair
                // only the '\n' emits one.
                case '\r':
                    // a following '\n' emits the line break
                    if (i + 1 == chars.length || chars[i + 1] != '\n')
                    {
                        sb.append("\\r\\n");
                    }
                    break;
                case '\n':
                    // Every line break is written as "\r\n" in the generated literal.
                    sb.append("\\r\\n");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    sb.append((char) ch);
                    break;
            } // switch
        } // for
        writer.print(sb.toString());
        writer.print("\");\r\n");
    } // writeOneBlock

} // class
