/*
 * Keeps an XML log file of seal and certificate signature pairs, so a later check can tell whether
 * a given pair was already recorded. creatFile writes a document with only an empty Seals root.
 * addRecorder parses the whole file, appends one Recorder element holding a timestamp and both
 * byte arrays as comma-joined decimal text, and rewrites the file. exsisted parses the file again
 * and compares that same text form. The file must exist before addRecorder or exsisted is called,
 * since both build from it; the path comes from the constructor or setFileName and defaults to
 * recorder.xml in the working directory.
 */
package org.melnenor.security.cert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class Recorder {
	/**
	 * 签名书节点
	 */
	private static final String CER_SIGN_ELEMENT="CerSign";
	/**
	 * 签章
	 */
	private static final String SEAL_SIGN_ELEMENT="SealSign";
	/**
	 * 生成时间节点
	 */
	private static final String GEN_DATE_ELEMENT="Gen_Date";
	/**
	 * 记录节点
	 */
	private static final String RECORDER_ELEMENT="Recorder";
	/**
	 * 根节点名称
	 */
	private static final String ROOT_NAME="Seals";
	/**
	 * 记录文件名称
	 */
	public static final  String RECORDER_FILE_NAME="recorder.xml";
	/**
	 * 文件路径
	 */
	private String fileName=null;
	
	public Recorder(String fileName){
		this.fileName=fileName;
	}
	public Recorder() {
		this.fileName=RECORDER_FILE_NAME;
	}
	public static void main(String[] args) throws FileNotFoundException, IOException, JDOMException {
		// Runs one lookup against the default file; build throws if recorder.xml has not been
		// created yet.
		Recorder rec=new Recorder();
		if(rec.exsisted("test1".getBytes(), "cer".getBytes()))
			System.out.println("test pass!");
		else
			System.out.println("test false!");
	}
	/**
	 * 记录文件是否存在
	 */
	public boolean recFileExsisted(){
		File recFile=new File(fileName);
		return recFile.exists();
	}
	/**
	 * 创建记录文件
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void creatFile() throws FileNotFoundException,IOException{
		// Overwrites any existing file at fileName with a document holding only an empty root,
		// discarding every record already stored.
		Element root = new Element(ROOT_NAME);
        Document docXML = new Document(root);
        XMLOutputter xmlo = new XMLOutputter("  ", true, "UTF-8");		
        xmlo.output(docXML,new FileOutputStream(fileName));		
	}
	/**
	 * 将数字签名与签章保存到记录文件中
	 * @param sealSignVal
	 * @param cerSignVal
	 * @throws JDOMException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void addRecorder(byte[] sealSignVal,byte[] cerSignVal) throws JDOMException, FileNotFoundException, IOException{
		SAXBuilder sbXML = new SAXBuilder();
        // Loads the whole existing document; a missing or malformed file makes build throw before
        // anything is written.
        Document docXML = sbXML.build(fileName);
		Element root = docXML.getRootElement(); 	
		//记录节点
		Element recorder=new Element(RECORDER_ELEMENT);
		Element genDate=new Element(GEN_DATE_ELEMENT);
		Element sealSign=new Element(SEAL_SIGN_ELEMENT);
		Element cerSign=new Element(CER_SIGN_ELEMENT);
		root.addContent(recorder);
		recorder.addContent(genDate);
		recorder.addContent(sealSign);
		recorder.addContent(cerSign);
		//设置节点值
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		genDate.addContent(sdf.format(new Date()));
		//将签章值插入到签章节点
		StringBuffer buffer=new StringBuffer();
		// Each signed byte is written in decimal followed by a comma, so {1, -2} becomes "1,-2,";
		// exsisted must build its search strings the same way for equals to match.
		for(int i=0;i<sealSignVal.length;i++){
			buffer.append(String.valueOf(sealSignVal[i])+",");
		}		
		sealSign.addContent(buffer.toString());
		//将数字签名值插入到签名书值节点
		StringBuffer buffer2=new StringBuffer();
		for(int i=0;i<cerSignVal.length;i++){
			buffer2.append(String.valueOf(cerSignVal[i])+",");
		}		
		cerSign.addContent(buffer2.toString());
		Document newDocXML = docXML;
		XMLOutputter xmlo = new XMLOutputter("  ", true, "UTF-8");
		xmlo.setTrimText(true);
		// The file is rewritten in full from the edited document, so each call reads and writes
		// every record.
		xmlo.output(newDocXML,new FileOutputStream(fileName));
	}
	/**
	 * 检测签章与签名是否存在于记录文件中
	 * @param sealSignVal
	 * @param cerSignVal
	 * @throws JDOMException
	 */
	public boolean exsisted(byte[] sealSignVal,byte[] cerSignVal) throws JDOMException{
		boolean result=false;
		SAXBuilder sbXML = new SAXBuilder();
        Document docXML = sbXML.build(fileName);  
	    Element root = docXML.getRootElement();  	   
	    StringBuffer sealBuffer=new StringBuffer();
	    for(int i=0;i<sealSignVal.length;i++){
	    	sealBuffer.append(String.valueOf(sealSignVal[i])+",");
	    }
	    StringBuffer cerBuffer2=new StringBuffer();
	    for(int i=0;i<cerSignVal.length;i++){
	    	cerBuffer2.append(String.valueOf(cerSignVal[i])+",");
	    }	    
	    // Every child of the root is treated as a record and must have SealSign and CerSign
	    // children, since getText is called on each result without a null check.
	    List elementList= root.getChildren();
	    if(elementList!=null){
	    	for(int i=0;i<elementList.size();i++){
	    		Element recorder=(Element)elementList.get(i);
	    		Element sealSign=recorder.getChild(SEAL_SIGN_ELEMENT);
	    		boolean sealFlag=sealBuffer.toString().equals(sealSign.getText());
	    		Element cerSign=recorder.getChild(CER_SIGN_ELEMENT);
	    		boolean cerFlag=cerBuffer2.toString().equals(cerSign.getText());
	    		// Both values must match within the same record; a seal matching one record and a
	    		// certificate matching another still gives false.
	    		if(sealFlag&&cerFlag){
	    			result=true;
	    			break;
	    		}	    							    			
	    	}
	    }	    
	    return result;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
