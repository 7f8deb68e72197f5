/*
 * Callback contract that reports a response string as either succeeded or failed.
 */
package org.gallanix.beherenow.model.comm;

public interface ResponseDelegate {
    void succeed(String response);
    void failed(String response);
}
