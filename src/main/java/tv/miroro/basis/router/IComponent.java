package tv.miroro.basis.router;

import android.app.Application;

/** A component service of the Router: set up with the application, released when done. */
public interface IComponent {

    void init(Application app);

    void release();
}
