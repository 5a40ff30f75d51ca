/*
 * Parses an incoming ESB XML message with JDOM into a single flat map. ParseXmlString builds the
 * document with external entities and external DTD loading turned off. dealDocument then hands the
 * sys-header data element, the app-header data element and the body, in that order, to the
 * mutually recursive deal methods. These descend through data, struct and array elements and store
 * each field's text under the name attribute of its enclosing element. All three sections write
 * into one map, so a name that recurs later overwrites the earlier value.
 */
package com.teltevik.datamanager.utility.socket;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * ESB报文解析类
 */
public class MaximoEsbParse {
    /**
     * Lazily created shared instance; the parser keeps no state between calls apart from the map
     * the caller passes in.
     */
    public static MaximoEsbParse esbParse = null;

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static MaximoEsbParse newInstance() {
        if (esbParse == null) {
            esbParse = new MaximoEsbParse();
        }
        return esbParse;
    }


    /**
     * 根据收到的XML字符串解析内容保存到Map对象中
     *
     * @param XmlString xml内容
     * @param retMap    解析后的容器
     */
    public void ParseXmlString(String XmlString, Map retMap) throws Exception {

        // retMap is filled in place and is not cleared first, so entries from an earlier message
        // stay unless overwritten. Malformed XML makes build throw before retMap is touched.
        SAXBuilder builder = new SAXBuilder(); // 创建解析器对象
        // 禁止加载外部实体和外部DTD
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // 使用解析器的build()方法，解析XML文档 生成Document对象
        Document doc = builder.build(new StringReader(XmlString));
        Element oriRootElement = doc.getRootElement();
        dealDocument(oriRootElement, retMap);
    }

    /**
     * 处理根节点 service
     *
     * @param oriRootElement
     * @param retMap
     */
    public void dealDocument(Element oriRootElement, Map retMap) throws Exception {

        // getChild returns only the first data child of each header, so further data siblings
        // directly under a header are not read.
        if (oriRootElement.getChild("sys-header") != null) {
            dealSysHeader(oriRootElement.getChild("sys-header").getChild("data"), retMap);
        }

        if (oriRootElement.getChild("app-header") != null) {
            dealAppHeader(oriRootElement.getChild("app-header").getChild("data"), retMap);
        }

        // The body's children are walked directly; the body element itself carries no name.
        if (oriRootElement.getChild("body") != null)
            dealBody(oriRootElement.getChild("body"), retMap);
    }


    /**
     * 处理包头元素
     *
     * @param sysHeaderData
     * @param rootElementMap
     * @throws JDOMException
     */
    private void dealSysHeader(Element sysHeaderData, Map rootElementMap) throws JDOMException {

        if (sysHeaderData != null) {
            dealElements(sysHeaderData, rootElementMap);
        }
    }

    /**
     * 处理应用头
     *
     * @param appHeaderData
     * @param rootElementMap
     */
    private void dealAppHeader(Element appHeaderData, Map rootElementMap) {

        if (appHeaderData != null) {
            dealElements(appHeaderData, rootElementMap);
        }
    }

    /**
     * 处理本地头
     *
     * @param localHeaderData
     * @param rootElementMap
     */
    private void dealLocalHeader(Element localHeaderData, Map rootElementMap) {

        if (localHeaderData != null) {
            dealElements(localHeaderData, rootElementMap);
        }
    }


    /**
     * 处理包体
     *
     * @param body
     * @param rootElementMap
     */
    private void dealBody(Element body, Map rootElementMap) {

        dealElements(body, rootElementMap);

    }

    /**
     * @param PfieldEle
     * @param fieldEle  获取field标签名和数据
     */
    private void dealFiledElement(Element PfieldEle, Element fieldEle, Map newEleMap) {
        // The key comes from the parent element's name attribute, not from the field, so a data
        // element named A with field text 1 stores A=1. getText keeps any surrounding whitespace.
        String key = PfieldEle.getAttributeValue("name");
        String value=fieldEle.getText();
        newEleMap.put(key, value);
    }


    /**
     * 处理array信息
     *
     * @param arrayEle
     * @param newEleMap
     */
    private void dealArrayElement(Element arrayEle, Map newEleMap, String arrayName) {
        // Returns without storing anything when the enclosing element has no name attribute, so an
        // unnamed array is dropped.
        if (arrayEle == null || arrayName == null) {
            return;
        }

        List<Element> arrayChildren = arrayEle.getChildren();

        // Arrays named RET are flattened: each struct's fields go straight into the current map.
        // With more than one struct, later values replace earlier ones under the same keys.
        if ("RET".equals(arrayName)) {
            for (Element arrayChild : arrayChildren) {
                dealElements(arrayChild, newEleMap);
            }
        }else {
            // Any other array becomes a list with one map per child element, stored under the
            // array's name. For example, an ITEMS array with two structs holding A=1 and A=2 gives
            // ITEMS=[{A=1}, {A=2}].
            List<Map> structList = new ArrayList<>();
            for (Element arrayChild : arrayChildren) {
                Map structMap = new HashMap();
                dealElements(arrayChild, structMap);
                structList.add(structMap);
            }


            newEleMap.put(arrayName, structList);
        }
    }


    /**
     * 处理Struct信息
     *
     * @param strustEle
     * @param newEleMap
     */
    private void dealStructElement(Element strustEle, Map newEleMap) {

        // A struct adds no nesting level; its fields land in the same map as its parent's.
        if (strustEle == null) {
            return;
        }

        dealElements(strustEle, newEleMap);

    }

    /**
     * @param dataEle        处理Data标签信息 数据集合
     * @param newElementMap
     */

    private void dealDataElements(Element dataEle, Map newElementMap) {

        if (dataEle == null) {
            return;
        }

        Object dataArrayChildEle = dataEle.getChild("array");

        if (null != dataArrayChildEle) {
            dealElements(dataEle, newElementMap);
        } else {
            dealElements(dataEle, newElementMap);
        }
    }

    /**
     * @param serchEle  标签集合寻值
     * @param rootElementMap
     */

    private void dealElements(Element serchEle, Map rootElementMap) {

        // Dispatches on each direct child's tag name and skips tags other than data, struct, array
        // and field. For array and field children, serchEle supplies the name used as the key.
        List<Element> childs = serchEle.getChildren();
        for (Element child : childs) {
            if (child.getName().equals("data")) {
                dealDataElements(child, rootElementMap);
            } else if (child.getName().equals("struct")) {
                dealStructElement(child, rootElementMap);
            } else if (child.getName().equals("array")) {
                dealArrayElement(child, rootElementMap, serchEle.getAttributeValue("name"));
            }else if(child.getName().equals("field")){
                // field标签会单独出现,这里单独处理
                dealFiledElement(serchEle, child, rootElementMap);
            }
        }
    }


    /**
     * Returns the file's lines, each trimmed and joined with no separator: lines "  <a>" and "
     * <b/>" give "<a><b/>". A missing file is printed and yields the empty string. A read error
     * returns whatever was collected before it. The result is also printed.
     */
    public static String readFileByLines(String filePath) throws IOException {
        BufferedReader reader = null;
        String tempString = null;
        int line = 1;
        String result = "";
        try {
            reader = new BufferedReader(new FileReader(filePath));
            try {
                while ((tempString = reader.readLine()) != null) {
                    result += tempString.trim();


                    line++;
                }
                System.out.println(result);
            } catch (IOException e) {
                e.printStackTrace();
            }

            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Only the first line of the file is read, so the whole message must sit on one line; an empty
     * or absent first line prints a failure message instead of parsing.
     */
    public static void main(String[] args) throws Exception {
        String filePath = "F:\\esbpackheader2.xml";

        FileReader reader = new FileReader(filePath);
        BufferedReader buff = new BufferedReader(reader);
        String msg = buff.readLine();
        if (msg != null && !"".equals(msg)) {
            Map retMap = new HashMap();
            MaximoEsbParse detail = new MaximoEsbParse();
            detail.ParseXmlString(msg, retMap);
            System.out.println(retMap);
        } else {
            System.out.println("读取失败");
        }
        buff.close();
    }

}
