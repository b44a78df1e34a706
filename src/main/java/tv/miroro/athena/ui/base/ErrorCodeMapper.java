package tv.miroro.athena.ui.base;

import tv.miroro.athena.widget.IMEmptyLoadingView;

/**
 * Maps the code of a failed request to the page state that shows it: no HTTP reply (code 0 or
 * less) is a network error, any other code an unknown error.
 */
public class ErrorCodeMapper {

    public static int toState(int code) {
        return code <= 0 ? IMEmptyLoadingView.NET_ERROR : IMEmptyLoadingView.UNKNOWN_ERROR;
    }
}
