// Stand-in for the PLM platform's EKL evaluation error.
package com.lanvebex.knowledge_itfs;

public class KweEvaluationException extends Exception {

    private static final long serialVersionUID = 1L;

    public KweEvaluationException(String message, Throwable cause) {
        super(message, cause);
    }
}
