/*
 * Five package-private static methods, each forwarding its call unchanged to C or ED and returning
 * that result.
 */
package md.appmobile.plugin.lorem;

public class XYZUtils {

    // 1
    static final String[] actionOne() {
        return C.gS();
    }

    // 2
    static final String actionTwo(String text) {
        // Callers cannot choose the second argument; it is fixed to true.
        return ED.eT(text, true);
    }

    // 3
    static final String actionThree(String text) {
        return ED.dT(text);
    }

    // 4
    static final String actionFour() {
        return C.gP();
    }

    // 5
    static final String actionFive() {
        return C.gK();
    }
}
