/*
 * Turns an EJB QL query string into an EJBQLSentence. One lexer and parser pair is built once and
 * reused. Each parseQuery call points the lexer at the new string, hands the parser an empty
 * sentence to fill, and runs the parse. Failures are reported as EJBQLParserException: message
 * 3521 when setup fails and 3522, carrying the query text, when parsing fails.
 */
package jeus.ejb.parser;

import com.sandstone.vparse.SSLexConsumer;
import com.sandstone.vparse.SSLexStringConsumer;

public class EJBQLParser {
    private EJBQLLexClass lex;
    private EJBQLYaccClass yacc;

    public EJBQLParser() throws EJBQLParserException {
        try {
            // The lexer starts without a consumer; parseQuery supplies one per query before
            // parsing.
            lex = new EJBQLLexClass(new EJBQLLexTable(),null);
            yacc = new EJBQLYaccClass(new EJBQLYaccTable(),lex);
        } catch (Throwable e) {
            // Catching Throwable means errors as well as exceptions from building the tables are
            // reported under message 3521.
            throw new EJBQLParserException(3521,e);
        }
    }

    public EJBQLSentence parseQuery(String query) throws EJBQLParserException {
        EJBQLSentence sentence = new EJBQLSentence();

        try {
            SSLexConsumer consumer = new SSLexStringConsumer(query);
            // This must happen before parse(), because the reused lexer would otherwise still
            // point at the previous query's input.
            lex.setConsumer(consumer);
            // The parser's actions fill in the fields of this sentence, which is returned once the
            // parse succeeds.
            yacc.setEJBQLSentence(sentence);
            // parse() answers true when the query does not follow the grammar.
            if (yacc.parse())
                throw new EJBQLParserException(3522, query);

            return sentence;
        } catch (Throwable e) {
            // Because this catch takes any Throwable, the grammar failure thrown just above is
            // also wrapped here, again with message 3522 and the query text.
            throw new EJBQLParserException(3522, query, e);
        }
    }
}
