// Stand-in for the host's FunctionTypes: a library of formula function groups and functions, read from an XML file
// <FunctionTypes><FunctionGroup Id Seq/>...<FunctionType Id GroupId SettingFormId Seq/>...</FunctionTypes>.
// get() reads the host's standard library, /FunctionTypes.xml of the stand-ins.
package kd.bos.entity.function;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import kd.bos.exception.KDException;

public class FunctionTypes {

    private final List<FunctionGroup> functionGroups = new ArrayList<>();
    private final List<FunctionType> functionTypes = new ArrayList<>();

    public List<FunctionGroup> getFunctionGroups() {
        return functionGroups;
    }

    public List<FunctionType> getFunctionTypes() {
        return functionTypes;
    }

    public static FunctionTypes get() {
        return get(FunctionTypes.class.getResource("/FunctionTypes.xml"), true);
    }

    /**
     * Reads the file at url; the flag (whether the host may keep the library) changes nothing here, every call reads it.
     */
    public static FunctionTypes get(URL url, boolean cache) {
        FunctionTypes types = new FunctionTypes();
        try (InputStream in = url.openStream()) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList groups = root.getElementsByTagName("FunctionGroup");
            for (int i = 0; i < groups.getLength(); i++) {
                Element e = (Element) groups.item(i);
                types.functionGroups.add(new FunctionGroup(e.getAttribute("Id"), Integer.parseInt(e.getAttribute("Seq"))));
            }
            NodeList functions = root.getElementsByTagName("FunctionType");
            for (int i = 0; i < functions.getLength(); i++) {
                Element e = (Element) functions.item(i);
                types.functionTypes.add(new FunctionType(e.getAttribute("Id"), e.getAttribute("GroupId"),
                        e.getAttribute("SettingFormId"), Integer.parseInt(e.getAttribute("Seq"))));
            }
        } catch (Exception e) {
            throw new KDException("cannot read functions from " + url, e);
        }
        return types;
    }
}
