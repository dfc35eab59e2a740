package jeus.servlet.engine;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Base for dispatch response handling. It finds the container's own response beneath any
 * application wrappers.
 */
abstract class DispatchedResponse {
    protected HttpServletResponse res;
    protected HttpServletResponseImpl orgres;

    DispatchedResponse(HttpServletResponse res) throws ServletException {
        this.res = res;
        findOriginalResponse(res);
    }

    /**
     * This method searches for the original response.
     *
     * @param res the servlet response.
     * @exception ServletException request servlet exception
     */
    private void findOriginalResponse(ServletResponse res)
            throws ServletException {
        ServletResponse temp = null;

        // Check if the current response is an instance of
        // HttpServletResponseImpl or not.
        if (res instanceof HttpServletResponseImpl) {
            this.orgres = (HttpServletResponseImpl) res;
            return;
        }

        // Check if it is an instance of ServletResponseWrapper or not.
        try {
            // A ClassCastException means the response is neither the container type nor a wrapper.
            // The fallback requires the current thread to be a RequestProcessor, otherwise the
            // cast below throws.
            temp = ((ServletResponseWrapper) res).getResponse();
        } catch (ClassCastException cce) {
            // The last wrapped response is an instance of HttpServletResponse
            // which is not provided by JEUS,
            // so find the original response via Thread.currentThread()
            RequestProcessor proc = (RequestProcessor) Thread.currentThread();
            this.orgres = proc.getResponse();

            return;
        }

        // Check if the current response is an instance of
        // HttpServletResponseImpl or not recursively.
        while (true) {
            if (temp instanceof HttpServletResponseImpl) {
                this.orgres = (HttpServletResponseImpl) temp;
                return;
            }

            if (!(temp instanceof ServletResponseWrapper)) {
                // The last wrapped response is an instance of HttpServletResponse
                // which is not provided by JEUS,
                // so find the original response via Thread.currentThread()
                RequestProcessor proc = (RequestProcessor) Thread
                        .currentThread();
                this.orgres = proc.getResponse();

                return;
            }

            temp = ((ServletResponseWrapper) temp).getResponse();
        }
    }

    /**
     * This method returns response for Named/Path Dispatcher.
     *
     * @return HttpServletResponse implements ServletResponse.
     */
    abstract HttpServletResponse getResponse();
}
