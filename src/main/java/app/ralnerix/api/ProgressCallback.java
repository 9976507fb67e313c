/*
 * Declares a callback that reports progress as a percent plus transferred and total counts.
 */
package app.ralnerix.api;

public interface ProgressCallback {
    void onProgress(int percent, long transferred, long total);
}
