/*
 * Turns nested maps into ESB XML messages with dom4j, and also builds a fixed reply message by
 * string concatenation. buildPack reads the esbpackheader.xml template from the classpath. It
 * writes sys-header and app-header values into the template's existing data elements by matching
 * their name attributes, then appends body elements built recursively from a nested map.
 * buildReturnUpdatePack needs no template and takes a flat map of header values. The class has no
 * instance fields; a shared instance is kept in a static field.
 */
package com.teltevik.datamanager.utility.socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class EsbBuildPack {
    /**
     * Shared instance created lazily by newInstance; since the class holds no per-call state, one
     * object can serve every caller.
     */
    public static EsbBuildPack esbBuildPack = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static EsbBuildPack newInstance() {
        if (esbBuildPack == null) {
            esbBuildPack = new EsbBuildPack();
        }
        return esbBuildPack;
    }

    /**
     * Expects dataMap to map sys-header and app-header to flat maps of String values, and body to
     * a nested map. A missing key gives null, and that section is left as the template has it. The
     * filled document is printed to standard output and also returned as a string.
     */
    public String buildPack(Map<String, Object> dataMap) throws Exception {
        SAXReader reader = new SAXReader();
        Document packDoc = null; // 加载需要发送到esb报文包头样例

        try {
            // The template is read anew on every call, so fields written into one message never
            // carry into the next; a read failure is printed and rethrown to the caller.
            packDoc = reader.read(EsbBuildPack.class.getClassLoader().getResource("esbpackheader.xml"));
        } catch (DocumentException e) {
            e.printStackTrace();
            throw e;
        }

        Element rootElement = packDoc.getRootElement();
        // The XPath selects every child of a struct under any sys-header data element, and each
        // child is matched to a map entry by its name attribute.
        buildFild(rootElement, "//sys-header/data/struct/*", (Map) dataMap.get("sys-header"));
        buildFild(rootElement, "//app-header/data/struct/*", (Map) dataMap.get("app-header"));
        // When a body map is given, the template root needs a direct body child, since the new
        // elements are appended to it.
        parseMapElement(rootElement.element("body"), (Map) dataMap.get("body"));
        System.out.println("======================================================");
        System.out.println(packDoc.asXML());
        return packDoc.asXML();
    }

    /**
     * All eight keys read below must map to non-null values, because toString is called on each
     * lookup result. RET_MSG and RET_CODE go inside a RET array holding one struct, and the body
     * stays empty.
     */
    public String buildReturnUpdatePack(Map<String,String> headerMap) {
        StringBuffer returnXml=new StringBuffer();
        returnXml.append("<?xml version='1.0' encoding='UTF-8'?>");
        returnXml.append("<service>");
        returnXml.append("<sys-header>");
        returnXml.append("<data name=\"SYS_HEAD\">");
        returnXml.append("<struct>");
        // Unlike buildPack, the length attributes here are fixed literals and are not computed
        // from the values.
        returnXml.append("<data name=\"RET_STATUS\"><field type=\"string\" length=\"14\">"+headerMap.get("RET_STATUS").toString()+"</field></data>");
        returnXml.append("<data name=\"MESSAGE_TYPE\"><field type=\"string\" length=\"4\">"+headerMap.get("MESSAGE_TYPE").toString()+"</field></data>");
        returnXml.append("<data name=\"MESSAGE_CODE\"><field type=\"string\" length=\"4\">"+headerMap.get("MESSAGE_CODE").toString()+"</field></data>");
        returnXml.append("<data name=\"TRAN_DATE\"><field type=\"string\" length=\"8\">"+headerMap.get("TRAN_DATE").toString()+"</field></data>");
        returnXml.append("<data name=\"TRAN_TIMESTAMP\"><field type=\"string\" length=\"9\">"+headerMap.get("TRAN_TIMESTAMP").toString()+"</field></data>");
        returnXml.append("<data name=\"RET\"><array><struct>");
        returnXml.append("<data name=\"RET_MSG\"><field type=\"string\" length=\"7\">"+headerMap.get("RET_MSG").toString()+"</field></data>");
        returnXml.append("<data name=\"RET_CODE\"><field type=\"string\" length=\"6\">"+headerMap.get("RET_CODE").toString()+"</field></data>");
        returnXml.append("</struct></array></data>");
        returnXml.append("<data name=\"SERVICE_CODE\"><field type=\"string\" length=\"11\">"+headerMap.get("SERVICE_CODE").toString()+"</field></data>");
        returnXml.append("</struct></data></sys-header><body></body>");
        returnXml.append("</service>");
        return returnXml.toString();
    }

    /**
     * Changes only data elements whose mapped value is a non-empty String; all others keep the
     * template's field. Values must be Strings, because the cast throws ClassCastException
     * otherwise. Each matched element is expected to have a field child.
     */
    private void buildFild(Element rootElement, String xpath, Map dataMap) {
        if (dataMap != null) {
            List<Node> nodes = rootElement.selectNodes(xpath);
            for (Node singNode : nodes) {
                Element dataEle = (Element) singNode;
                String val = (String) dataMap.get(dataEle.attributeValue("name"));
                if (val == null || "".equals(val)) {
                    continue;
                }
                Element fieldEle = dataEle.element("field");
                fieldEle.addAttribute("scale", "0");
                fieldEle.addAttribute("type", "string");
                // length is the byte count in the platform default charset, not the character
                // count: the 3-character ASCII value PMS gives 3, but a multi-byte character
                // counts more than once.
                fieldEle.addAttribute("length", val.getBytes().length + "");
                fieldEle.setText(val.toString());
            }
        }
    }

    /**
     * Appends one data element per map entry under ele, choosing its shape by the value's exact
     * runtime class. A HashMap becomes a struct filled recursively, an ArrayList becomes an array
     * of structs, a String becomes a field, and null becomes an empty field of length 0. Any other
     * class, including other Map or List implementations, produces nothing. Sibling order follows
     * the map's iteration order.
     */
    private void parseMapElement(Element ele, Map<String, Object> map) {
        if (map != null) {
            Iterator<String> itKeys = map.keySet().iterator();
            while (itKeys.hasNext()) {
                String key = itKeys.next();
                Object val = map.get(key);
                if (val == null) {
                    Element dataEle = ele.addElement("data");
                    dataEle.addAttribute("name", key);
                    Element fieldEle = dataEle.addElement("field");
                    fieldEle.addAttribute("scale", "0");
                    fieldEle.addAttribute("type", "string");
                    fieldEle.addAttribute("length", "0");
                } else {
                    if ("java.util.HashMap".equals(val.getClass().getName())) {
                        Map<String, Object> bodyMap = (Map) val;
                        Element mapDataEle = ele.addElement("data");
                        mapDataEle.addAttribute("name", key);
                        Element mapStructEle = mapDataEle.addElement("struct");

                        parseMapElement(mapStructEle, bodyMap);
                        continue;
                    }
                    // Example: key RET holding a list with one HashMap {RET_CODE=000000} yields
                    // data name=RET, then array, then struct, then data name=RET_CODE with a field
                    // of length 6 and text 000000.
                    if ("java.util.ArrayList".equals(val.getClass().getName())) {
                        Element dataEle = ele.addElement("data");
                        dataEle.addAttribute("name", key);
                        Element arrayEle = dataEle.addElement("array");
                        List<Object> list = (ArrayList) val;
                        for (Object obj : list) {
                            // A struct is added for every list item before the item's type is
                            // checked, so an item that is not a HashMap, a String included, leaves
                            // an empty struct in the array.
                            Element arrStructEle = arrayEle.addElement("struct");
                            if ("java.util.HashMap".equals(obj.getClass().getName())) {
                                parseMapElement(arrStructEle, (Map) obj);
                                continue;
                            }
                            if ("java.lang.String".equals(obj.getClass().getName())) {
                                continue;
                            }
                        }
                        continue;
                    }
                    if ("java.lang.String".equals(val.getClass().getName())) {
                        Element dataEle = ele.addElement("data");
                        dataEle.addAttribute("name", key);
                        Element fieldEle = dataEle.addElement("field");
                        fieldEle.addAttribute("scale", "0");
                        fieldEle.addAttribute("type", "string");
                        fieldEle.addAttribute("length", ((String) val).getBytes().length + "");
                        // An empty string still gets a field element with length 0, but no text.
                        if (val != null && !"".equals(val)) {
                            fieldEle.setText(val.toString());
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds a sample header map with a nested RET list and passes the outer map to
     * buildReturnUpdatePack, discarding the result; the second SEQ_NO put replaces the first.
     */
    public static void main(String[] args) {
        EsbBuildPack esbpack = new EsbBuildPack();
        Map SenddataMap = new HashMap();
        Map dataMap = new HashMap();
        dataMap.put("SERVICE_CODE", "BH_THREE");
        dataMap.put("MESSAGE_TYPE", "PMS");
        dataMap.put("MESSAGE_CODE", "MCPReq");
        dataMap.put("SEQ_NO", "QM101010101001");
        dataMap.put("RET_MSG", "000000");
        dataMap.put("SEQ_NO", "交易成功");
        Map bodydataMap = new HashMap();
        Map<String,Object> xtmc=new HashMap();
        xtmc.put("RET_CODE", "000000");
        xtmc.put("RET_MSG", "交易成功");

        List<Object> list=new ArrayList<>();
        list.add(xtmc);
        dataMap.put("RET",list);
        SenddataMap.put("body", bodydataMap);
        SenddataMap.put("sys-header", dataMap);

        esbpack.buildReturnUpdatePack(SenddataMap);
    }
}
