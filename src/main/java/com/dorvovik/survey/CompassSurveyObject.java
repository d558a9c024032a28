/*
 * Holds a survey as a content object whose definition lives in one binary XML element, with a
 * folder and item tree parsed from its "survey" child. The stream constructor hands the stream to
 * the base class, reads the element and builds the tree. Most getters read attributes of the root
 * or of the "survey" child and fall back to a default when that child is absent. The quota JSON is
 * held in memory only.
 */
package com.dorvovik.survey;

import com.dorvovik.bxml.BinaryXmlElement;
import com.dorvovik.bxml.BinaryXmlReader;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DateInput;
import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class CompassSurveyObject extends ContentObject {
	public BinaryXmlElement xmlElement;
	public CompassSurveyItem surveyItemsRoot;
	public boolean includeProcessed = false;
	private JSONObject surveyQuota; 
	public static final String TYPE_SURVEY = "survey";
	public static final String TYPE_DIARY = "diary";
	public static final String TYPE_CAPI = "capi";
	public static final String TYPE_DEMO = "demo";
	public static final String TYPE_MINIPOLL = "mini-poll";
	
	public CompassSurveyObject(DataInputWrapper in) {
		super(in);
		BinaryXmlReader reader=new BinaryXmlReader();
		try {
			xmlElement=reader.readXml(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		BinaryXmlElement surveyElement=getSurveyXml();
		if (surveyElement!=null)
		{
			surveyItemsRoot=CompassSurveyItem.parseFolder(surveyElement, this);
		}
	}

	/**
	 * The root item has no sub-items, so isFolder is false on it.
	 */
	public CompassSurveyObject(String id) {
		super(id);
		xmlElement=new BinaryXmlElement();
		surveyItemsRoot=new CompassSurveyItem();
	}
	
	
	public Object clone() {
		try {
			CompassSurveyObject result = (CompassSurveyObject)super.clone();
			
			result.xmlElement=(BinaryXmlElement)xmlElement.clone();
			// The tree is rebuilt from the copied element so its items reference the clone as
			// surveyObject rather than this object.
			BinaryXmlElement sxe=result.getSurveyXml();
			if (sxe!=null)
			{
				result.surveyItemsRoot=CompassSurveyItem.parseFolder(sxe, result);
			}
			
			return result;
		}
		catch (Exception e) {
			// Any failure while cloning yields null instead of an exception.
			return null;
		}
	}
	
	public BinaryXmlElement getObjectXml()
	{
		return xmlElement;
	}
	
	/**
	 * Only the id and the element are written; the item tree is rebuilt from the element by the
	 * stream constructor, and the quota is not written.
	 */
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		out.writeUTF(objectId);
		
		BinaryXmlElement.writeElement(xmlElement, out);
	}

	
	public BinaryXmlElement getSurveyXml()
	{
		return xmlElement.getSubElement("survey");
	}
	public BinaryXmlElement getResourceListXml()
	{
		return xmlElement.getSubElement("resourcelist");
	}
	public BinaryXmlElement getGlobalVariableListXml()
	{
		return xmlElement.getSubElement("globalvariablelist");
	}
	public String getEndTarget()
	{
		return xmlElement.getAttribute("end_target");
	}
	public String getAnswerSectionId()
	{
		return xmlElement.getAttribute("answer_section_id");
	}
	public String getSurveyId()
	{
		return xmlElement.getAttribute("survey");
	}
	public String getSurveyName()
	{
		BinaryXmlElement xmlSurvey=getSurveyXml();
		String name=xmlSurvey.getAttribute("name");
		return name;
	}
	public int getWave()
	{
		return xmlElement.getIntAttribute("wave", 1);
	}
	public int getFormatVersion()
	{
		return xmlElement.getIntAttribute("format_version", 0);
	}
	public int getRevision()
	{
		return xmlElement.getIntAttribute("revision", 0);
	}
	public Date getStartPublish()
	{
		BinaryXmlElement sxml=getSurveyXml();
		if (sxml!=null)
		{
			return stringToDate(sxml.getAttribute("start_publish"));
		}
		return null;
	}
	public Date getStopPublish()
	{
		BinaryXmlElement sxml=getSurveyXml();
		if (sxml!=null)
		{
			return stringToDate(sxml.getAttribute("stop_publish"));
		}
		return null;
	}
	public boolean isBackButtonDisabled()
	{
		BinaryXmlElement surveyElement=getSurveyXml();
		if (surveyElement==null)
		{
			return false;
		}
		return surveyElement.getBooleanAttribute("back_button_disabled");
	}
	public boolean isAutoAdvance()
	{
		BinaryXmlElement surveyElement=getSurveyXml();
		if (surveyElement==null)
		{
			return false;
		}
		return surveyElement.getBooleanAttribute("auto_advance");
	}
	/**
	 * Unlike the other survey flags, this falls back to true, both with no survey element and as
	 * the attribute default.
	 */
	public boolean isTerminateParticipationUponQuitEnabled() {
		BinaryXmlElement surveyElement=getSurveyXml();
		if (surveyElement==null)
		{
			return true;
		}
		return surveyElement.getBooleanAttribute("terminate_participation_upon_quit", true);
	}
	public boolean isDiary()
	{
		return getSurveyType().equals(TYPE_DIARY);
	}
	public boolean isCAPI()
	{
		return getSurveyType().equals(TYPE_CAPI);
	}
	public boolean isDemoSurvey()
	{
		return getSurveyType().equals(TYPE_DEMO);
	}
	public boolean isOneTimeSurvey(){
		return isOneTimeSurvey(getSurveyType());
	}
	/**
	 * Any type other than diary, capi and demo counts as one-time, including "survey", "mini-poll"
	 * and the "" returned when there is no survey element.
	 */
	public static boolean isOneTimeSurvey(String st)
	{
		return !(st.equals(TYPE_DIARY) || st.equals(TYPE_CAPI) || st.equals(TYPE_DEMO));
	}
	public String getSurveyType()
	{
		BinaryXmlElement surveyElement=getSurveyXml();
		if (surveyElement==null)
		{
			return "";
		}
		return surveyElement.getAttribute("type");
	}
	public boolean isStartGPS()
	{
		BinaryXmlElement surveyElement=getSurveyXml();
		if (surveyElement==null)
		{
			return false;
		}
		return surveyElement.getBooleanAttribute("track_gps");
	}
	/**
	 * Returns null, not an empty array, without a survey element; getSurveyReminders turns that
	 * into an empty array.
	 */
	public BinaryXmlElement[] getRemindersXml()
	{
		BinaryXmlElement surveyElement=getSurveyXml();
		if (surveyElement==null)
		{
			return null;
		}
		return surveyElement.getSubElements("reminder");
	}
	
	public SurveyReminder[] getSurveyReminders()
	{
		BinaryXmlElement reminderElements[]=getRemindersXml();
		if (reminderElements==null)
		{
			return new SurveyReminder[0];
		}
		SurveyReminder reminders[]=new SurveyReminder[reminderElements.length];
		for (int i=0;i<reminders.length;i++)
		{
			reminders[i]=new SurveyReminder(reminderElements[i]);
		}
		return reminders;
	}

	/**
	 * A missing or empty publish attribute gives null before DateInput is reached.
	 */
	public static Date stringToDate(String date)
	{
		if (date==null || date.length()==0) return null;
		return DateInput.stringToDate(date);
	}
	
    public int getObjectType() {
    	return 41;
    }

    public JSONObject getQuota() {
        return surveyQuota;
    }

    public void setQuota(JSONObject quota) {
        this.surveyQuota = quota;
    }
}
