package jeus.security;

/**
 * The Base64 coder under its older name; see {@link jeus.security.util.Base64Coder}.
 */
public class Base64 extends jeus.security.util.Base64Coder {
}
