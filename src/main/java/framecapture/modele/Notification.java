/*
 * Serializable holder for a name, a creation date and an untyped payload.
 */
package framecapture.modele;

import java.io.Serializable;
import java.util.Date;

public class Notification implements Serializable
{

    long serialVersionUID = 1L;
    private String name = "";
    private java.util.Date created = null;
    private Object data = null;
}
