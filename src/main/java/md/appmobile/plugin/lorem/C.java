package md.appmobile.plugin.lorem;

/**
 * Source of the hidden strings that XYZUtils reads. The tables that locate them in LoremText are not
 * part of this code, so each answer is null and XYZ reports those actions through its error path.
 */
class C {

    static String[] gS() {
        return null;
    }

    static String gP() {
        return null;
    }

    static String gK() {
        return null;
    }
}
