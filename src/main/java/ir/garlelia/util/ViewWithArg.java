/*
 * Lets a view receive its arguments as a Bundle through processArgs.
 */
package ir.garlelia.util;

import android.os.Bundle;

public interface ViewWithArg {
    public void processArgs(Bundle args);
}
