/*
 * A named logger whose records go up to the root logger's handlers.
 */
package unnamed;

import java.util.logging.Logger;

public class AppLogger extends Logger {
    public AppLogger(String name) {
        super(name, null);
        setParent(Logger.getLogger(""));
    }
}
