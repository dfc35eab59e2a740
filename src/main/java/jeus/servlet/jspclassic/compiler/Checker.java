package jeus.servlet.jspclassic.compiler;

/**
 * One node per open brace in scriptlet code. checkBrace returns the node for the brace depth
 * reached after the given chars.
 */
final class Checker
{

    Checker parent;

    boolean comment = false;

    public void setComment(boolean bool)
    {
        comment = bool;
    }

    public boolean isCommment()
    {
        return comment;
    }

    /**
     * Char and string literals (with backslash escapes) and comments are skipped so braces inside
     * them are not counted; inside a comment quotes start no literal.
     */
    static Checker checkBrace(Checker parent, char[] data)
    {

        Checker current = parent;
        if ( (data == null) || (data.length == 0) )
        { return current; }
        for (int i = 0; i < data.length; i++)
        {
            if ( (data[i] == '\'') && (current == null || ! (current.isCommment())) )
            {
                i++;
                for (; i < data.length; i++)
                {
                    if (data[i] == '\\')
                    {
                        i++;
                        continue;
                    }
                    if (data[i] == '\'')
                    { break; }
                }
            } // skip character literal
            else if (data[i] == '"' && (current == null || ! (current.isCommment())) )
            {
                i++;
                for (; i < data.length; i++)
                {
                    if (data[i] == '\\')
                    {
                        i++;
                        continue;
                    }
                    if (data[i] == '"')
                    { break; }
                }
            } // skip string literal
            else if (data[i] == '/' && i < data.length - 1)
            { // '//'  skip one line comment
                if (data[i + 1] == '/')
                {
                    i += 2;
                    for (; i < data.length; i++)
                    {
                        // A "\r\n" pair is consumed as one line end. A lone '\r' steps back so the
                        // outer loop moves on to the next char.
                        if (data[i] == '\r')
                        {
                            i++;
                            if ( (i < data.length) && (data[i] != '\n') )
                            { i--; }
                            break;
                        }
                        if (data[i] == '\n')
                        { break; }
                    }
                } // if '/*'  skip comment
                else if (data[i + 1] == '*')
                {
                    current.setComment(true);
                    i += 2;
                    for (; i < data.length - 1; i++)
                    {

                        if (data[i] == '*' && data[i + 1] == '/')
                        {
                            i++;
                            current.setComment(false);
                            break;
                        }
                    }
                } // if '*/' way to escape comment
            } // if 
            else if (data[i] == '*' && i < data.length - 1 && data[i + 1] == '/')
            {
                i++;
                current.setComment(false);
            }
            else if (data[i] == '{' && (! (current.isCommment())) )
            {
                current = increase(current);
            }
            else if (data[i] == '}' && (! (current.isCommment())) )
            {
                // Returns the parent, so a '}' at the outermost node yields null.
                current = decrease(current);
            }
        } // for 
        return current;
    }

    static Checker increase(Checker checker)
    {
        Checker node = new Checker();
        node.parent = checker;
        return node;
    }

    static Checker decrease(Checker checker)
    {
        return checker.parent;
    }

    /**
     * False if already is this node or one of its parents, true otherwise.
     */
    boolean isAncester(Checker already)
    {
        if (this == already)
        { return false; }
        if (parent != null)
        {
            return parent.isAncester(already);
        }
        else
        {
            return true;
        }

    }

}
