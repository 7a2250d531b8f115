// Stand-in for the Xposed framework's API (not served by any registry here): reads a module's prefs XML file
// from /data/data/<package>/shared_prefs, or from the folder the system property xposed.prefs.dir names.
package de.robv.android.xposed;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;

public final class XSharedPreferences {
    private final File file;
    private final Map<String, Object> values = new HashMap<>();
    private long loadedAt = -1;

    public XSharedPreferences(String packageName, String prefFileName) {
        String dir = System.getProperty("xposed.prefs.dir", "/data/data/" + packageName + "/shared_prefs");
        file = new File(dir, prefFileName + ".xml");
        reload();
    }

    public synchronized void reload() {
        values.clear();
        loadedAt = file.lastModified();
        if (!file.isFile()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (!(nodes.item(i) instanceof Element)) {
                    continue;
                }
                Element e = (Element) nodes.item(i);
                String name = e.getAttribute("name");
                switch (e.getTagName()) {
                    case "string": values.put(name, e.getTextContent()); break;
                    case "int": values.put(name, Integer.parseInt(e.getAttribute("value"))); break;
                    case "boolean": values.put(name, Boolean.parseBoolean(e.getAttribute("value"))); break;
                    // Only string, int and boolean entries are kept here; long, float and
                    // string-set entries are dropped, whereas the real class reads every
                    // SharedPreferences type.
                    default: break;
                }
            }
        } catch (Exception e) {
            XposedBridge.log("cannot read " + file + ": " + e);
        }
    }

    public synchronized boolean hasFileChanged() {
        return file.lastModified() != loadedAt;
    }

    public synchronized String getString(String key, String defValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defValue;
    }

    public synchronized int getInt(String key, int defValue) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : defValue;
    }
}
