package app.ui.view;

/**
 * A view that keeps a ViewState; ViewState takes it as the View it describes.
 */
public interface StatefulView {
}
