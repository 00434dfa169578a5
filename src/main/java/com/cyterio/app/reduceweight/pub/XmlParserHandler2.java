/*
 * Builds a province, city and district tree from the SAX events of an XML file with sheng, shi and
 * qu elements. Each start tag creates a bean and each end tag attaches it to its parent, so qu
 * must be nested in shi and shi in sheng. Provinces collect in the list that getDataList returns,
 * and text content is ignored.
 */
package com.cyterio.app.reduceweight.pub;

import com.cyterio.app.reduceweight.bean.CityBean;
import com.cyterio.app.reduceweight.bean.DistrictBean;
import com.cyterio.app.reduceweight.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserHandler2 extends DefaultHandler {

    private List<ProvinceBean> provinceList = new ArrayList<>();
    /**
     * The current bean at each level. It is replaced at each start tag and attached at the
     * matching end tag.
     */
    ProvinceBean provincebean = new ProvinceBean();
    CityBean citybean = new CityBean();
    DistrictBean districtbean = new DistrictBean();

    public List<ProvinceBean> getDataList(){
        return provinceList; 
    }
    
    @Override 
    public void startDocument() throws SAXException {
    	
    }
    
    @Override  
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {   
        // Attributes are read by position, not by name: index 0 is the code, 1 the name and 2 the
        // parent id, so the file's attribute order must match.
        if(qName.equals("sheng")){
        	provincebean = new ProvinceBean();
        	provincebean.setName(attributes.getValue(1));
        	provincebean.setCode(attributes.getValue(0));
        	provincebean.setParentId(attributes.getValue(2));
        	provincebean.setCitylist(new ArrayList<CityBean>());
        }else if(qName.equals("shi")){
        	citybean = new CityBean();
        	citybean.setName(attributes.getValue(1));
        	citybean.setCode(attributes.getValue(0));
        	citybean.setParentId(attributes.getValue(2));
        	citybean.setDistrictlist(new ArrayList<DistrictBean>());
        }else if(qName.equals("qu")){
        	districtbean = new DistrictBean();
        	districtbean.setName(attributes.getValue(1));
        	districtbean.setCode(attributes.getValue(0));
        	districtbean.setParentId(attributes.getValue(2));
        }
    } 

    @Override 
    public void endElement(String uri, String localName, String qName) throws SAXException {  
    	// Adds the district to whichever city was started last; for example, a qu closing inside
    	// the second shi of a sheng joins that second city.
    	if(qName.equals("qu")){
        	citybean.getDistrictlist().add(districtbean);
        }else if(qName.equals("shi")){
        	provincebean.getCitylist().add(citybean);
        }else if(qName.equals("sheng")){
        	provinceList.add(provincebean);
        }
    }
      
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {     }
}
