/*
 * File chooser filter that accepts directories and any file whose lower-cased extension is a key
 * in its table of registered extensions. Extensions and an optional description are set through
 * the constructors or through addExtension and setDescription. getDescription builds a label such
 * as "Images (.jpg, .gif)" and caches it, and each setter clears that cache so the next call
 * rebuilds it.
 */
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter {

    private static String unknownTypeDescription = "Type Unknown";
    private static String hiddenFileDescription = "Hidden File";

    private Hashtable extensions = null;
    private String description = null;
    private String cachedDescription = null;
    private boolean extensionListShown = true;

    public ExtensionFileFilter() {
        extensions = new Hashtable();
    }

    public ExtensionFileFilter(String extension) {
        this(extension, null);
    }

    public ExtensionFileFilter(String extension, String description) {
        this();
        if (extension != null) addExtension(extension);
        if (description != null) setDescription(description);
    }

    public ExtensionFileFilter(String[] filters) {
        this(filters, null);
    }

    public ExtensionFileFilter(String[] filters, String description) {
        this();
        for (int i = 0; i < filters.length; i++) {
            addExtension(filters[i]);
        }
        if (description != null) setDescription(description);
    }

    public boolean accept(File f) {
        if (f != null) {
            // Directories are always accepted so the chooser can still navigate into them.
            if (f.isDirectory()) {
                return true;
            }
            if ((getExtension(f) != null) && (extensions.get(getExtension(f)) != null))
                return true;
        }
        return false;
    }

    public String getExtension(File f) {
        if (f != null) {
            String filename = f.getName();
            int i = filename.lastIndexOf('.');
            // A dot at index 0 or at the end yields no extension, so ".profile" and "notes." give
            // null while "Report.TXT" gives "txt".
            if (i > 0 && i < filename.length() - 1) {
                return filename.substring(i+1).toLowerCase();
            }
        }
        return null;
    }

    public void addExtension(String extension) {
        if (extensions == null) {
            extensions = new Hashtable(5);
        }
        // Keys are lower-cased to match getExtension, which makes matching case-insensitive; the
        // stored value only marks presence.
        extensions.put(extension.toLowerCase(), this);
        cachedDescription = null;
    }

    public String getDescription() { // return description for the file type used in the file chooser.
        if (cachedDescription == null) {
            // With a description set and the list turned off, the label is the description alone.
            if (description != null && !isExtensionListShown()) {
                cachedDescription = description;
            } else {
                cachedDescription = (description == null)? "(":description + " (";
                // Extensions appear in the table's enumeration order, which need not be the order
                // they were added.
                Enumeration contents = extensions.keys();
                // With no extensions added, the list in the brackets stays empty.
                if (contents.hasMoreElements()) {
                    cachedDescription += "." + (String) contents.nextElement();
                    while (contents.hasMoreElements()) {
                        cachedDescription += ", " + (String) contents.nextElement();
                    }
                }
                cachedDescription += ")";
            }
        }
        return cachedDescription;
    }

    public void setDescription(String description) {// Set description for use in the file chooser
        this.description = description;
        cachedDescription = null;
    }

    public void setExtensionListShown(boolean shown) {
        this.extensionListShown = shown;
        cachedDescription = null;
    }

    public boolean isExtensionListShown() {
        return extensionListShown;
    }

}
