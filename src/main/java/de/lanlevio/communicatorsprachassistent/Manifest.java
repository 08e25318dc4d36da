/*
 * Defines the full name of the C2D_MESSAGE permission, scoped to this app's package.
 */
package de.lanlevio.communicatorsprachassistent;

public final class Manifest{
    public static final class permission {

        public static final String C2D_MESSAGE = "de.lanlevio.communicatorsprachassistent."+
                "permission.C2D_MESSAGE";
    }
}
