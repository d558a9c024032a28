/*
 * Builds and queries a tree of survey folders and items parsed from binary XML elements.
 * parseFolder walks a folder element recursively, turning "folder" children into sub-folders and
 * "item" children into leaves, skipping other names and linking each child back through
 * parentFolder. A node is a folder only when its subItems array is set, which parseFolder does
 * even for an empty folder. Lookups search depth-first in document order, and the loop getters
 * read the node's own attributes, some resolved through the given survey instance.
 */
package com.dorvovik.survey;

import com.dorvovik.bxml.BinaryXmlElement;

import java.util.ArrayList;

public class CompassSurveyItem {
	BinaryXmlElement xmlElement;
	public String itemId;
	public String alias;
	public CompassSurveyObject surveyObject;
	
	public CompassSurveyItem parentFolder;
	/**
	 * Stays null for leaves; an empty array still marks a folder.
	 */
	public CompassSurveyItem subItems[]=null;

	public CompassSurveyItem()
	{
		xmlElement=new BinaryXmlElement();
	}
	public CompassSurveyItem(BinaryXmlElement le, CompassSurveyObject surveyObject)
	{
		xmlElement=le;
		itemId=le.getAttribute("id");
		alias=le.getAttribute("alias");
		this.surveyObject=surveyObject;
	}
	
	public static CompassSurveyItem parseFolder(BinaryXmlElement le, CompassSurveyObject surveyObject)
	{
		CompassSurveyItem result=new CompassSurveyItem(le, surveyObject);
		
		ArrayList<CompassSurveyItem> content=new ArrayList<CompassSurveyItem>();
		for (int i=0;i<le.getSubElementCount();i++)
		{
			BinaryXmlElement subElement=le.getSubElement(i);
			String elementName=subElement.getName();
			if (elementName.equals("folder"))
			{
				CompassSurveyItem subFolder=parseFolder(subElement, surveyObject);
				subFolder.parentFolder=result;
				content.add(subFolder);
			}
			if (elementName.equals("item"))
			{
				CompassSurveyItem item=new CompassSurveyItem(subElement, surveyObject);
				item.parentFolder=result;
				content.add(item);
			}
		}
		
		result.subItems=new CompassSurveyItem[content.size()];
		for (int i=0;i<result.subItems.length;i++) result.subItems[i]=content.get(i);
		
		return result;
	}
	public void setItemId(String itemId)
	{
		this.itemId=itemId;
	}
	public void setAlias(String alias)
	{
		this.alias=alias;
	}
	public boolean isFolder()
	{
		return (subItems!=null);
	}
	public String getFolderId()
	{
		return itemId;
	}
	public int getSubItemCount()
	{
		return (subItems==null ? 0 : subItems.length);
	}
	public CompassSurveyItem getSubItem(int index)
	{
		return (subItems==null ? null : subItems[index]);
	}
	public int indexOf(CompassSurveyItem item)
	{
		if (subItems!=null)
		{
			for (int i=0;i<subItems.length;i++)
			{
				if (subItems[i]==item)
				{
					return i;
				}
			}
		}
		return -1;
	}
	public boolean isFirstItemInFolder()
	{
		return (parentFolder!=null && parentFolder.getSubItem(0)==this);
	}
	public boolean isLastItemInFolder()
	{
		return (parentFolder!=null && parentFolder.getSubItem(parentFolder.subItems.length-1)==this);
	}
	/**
	 * Must be called on a folder. It matches only leaves by exact itemId and returns the first
	 * hit, so a folder's own id is never matched.
	 */
	public CompassSurveyItem findQuestion(String id)
	{
		for (CompassSurveyItem item:subItems)
		{
			if (item.isFolder())
			{
				CompassSurveyItem result=item.findQuestion(id);
				if (result!=null)
				{
					return result;
				}
			}
			else
			{
				if (item.itemId.equals(id))
				{
					return item;
				}
			}
		}
		return null;
	}
	/**
	 * Unlike findQuestion, this checks each node's alias, folders included, case-insensitively
	 * before descending. A folder aliased "Q1" is therefore returned ahead of a leaf aliased "q1"
	 * inside it.
	 */
	public CompassSurveyItem findByAlias(String alias)
	{
		for (CompassSurveyItem item:subItems)
		{
			if (item.alias!=null && item.alias.equalsIgnoreCase(alias))
			{
				return item;
			}
			if (item.isFolder())
			{
				CompassSurveyItem result=item.findByAlias(alias);
				if (result!=null)
				{
					return result;
				}
			}
		}		
		return null;
	}
	/**
	 * A reference like "#q7" is first looked up as item id "q7", ignoring any exception. Failing
	 * that, the whole string, "#" included, is tried as an alias.
	 */
	public CompassSurveyItem findQuestionByReference(String reference)
	{
		if (reference.startsWith("#")) try {
			CompassSurveyItem byId=findQuestion(reference.substring(1));
			if (byId!=null) return byId;
		} catch (Exception ex) {}
		
		CompassSurveyItem result=findByAlias(reference);
		if (result!=null) return result;
		
		return null;
	}
	public String getCondition()
	{
		String condition=xmlElement.getAttribute("condition");
		return condition;
	}
	public String getOrder()
	{
		String result=xmlElement.getAttribute("order");
		return result;
	}
	public String getInvokeTargetAttribute()
	{
		String invokeTargetAttribute=xmlElement.getAttribute("target");
		return invokeTargetAttribute;
	}
	
	public boolean isPartOfLoop(SurveyInstance surveyInstance)
	{
		return parentFolder!=null && parentFolder.isLoopingFolder(surveyInstance);
	}
	/**
	 * A folder loops when it has a pipe_from naming an existing item or a non-empty loop_while. It
	 * also loops when its loop attribute is, or resolves through the expression evaluator to, a
	 * positive integer.
	 */
	public boolean isLoopingFolder(SurveyInstance surveyInstance)
	{
		if (getPipeFrom(surveyInstance)!=null) return true;	// we have a pipe_from attribute!
		if (getLoopWhileCondition()!=null) return true;
		String loopValue=xmlElement.getAttribute("loop");
		if (loopValue!=null && loopValue.length()>0)
		{
			if (isPositiveInteger(loopValue)) return true;
			String result=surveyInstance.getExpressionEvaluator().resolveFunctionOrReactorVariable(loopValue);
			if (result!=null && isPositiveInteger(result))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * "0", "-2" and "x" all give false.
	 */
	public boolean isPositiveInteger(String value)
	{
		try {
			int v2=Integer.parseInt(value);
			if (v2>0) return true;
		}
		catch (NumberFormatException ex) {}
		return false;
	}
	/**
	 * Returns the reference only when the survey instance resolves it to an item.
	 */
	public String getPipeFrom(SurveyInstance surveyInstance)
	{
		String result=xmlElement.getAttribute("pipe_from");
		if (result==null || result.length()==0) return null;
		
		if (surveyInstance.getItemByReference(result)==null) return null;
				
		return result;
	}
	/**
	 * " a, b" gives {"a", "b"}; a missing or empty attribute gives an empty array rather than
	 * null.
	 */
	public String[] getPipeExclude()
	{
		String result=xmlElement.getAttribute("pipe_exclude", null);
		if (result==null || result.length()==0) return new String[0];
		
		String[] excludeItems=result.split(",");
		for (int i=0;i<excludeItems.length;i++)
		{
			excludeItems[i]=excludeItems[i].trim();
		}
		return excludeItems;
	}
	public String getLoopWhileCondition()
	{
		String condition=xmlElement.getAttribute("loop_while");
		
		if (condition!=null && condition.length()>0) return condition;
		return null;
	}
	public String getLoopStart()
	{
		String result=xmlElement.getAttribute("loop_start");
		if (result!=null && result.length()>0) return result;
		return null;
	}
	/**
	 * Reads only the loop attribute, so a folder looping through pipe_from or loop_while alone
	 * reports 0 here. A loop of "3" gives 3, while a name resolving to "0" or to nothing gives 0.
	 */
	public int getNumberOfLoops(SurveyInstance surveyInstance)
	{
		String loopValue=xmlElement.getAttribute("loop");
		if (loopValue==null) return 0;
		
		if (isPositiveInteger(loopValue)) return Integer.parseInt(loopValue);
		if (loopValue.length()>0)
		{
			String result=surveyInstance.getExpressionEvaluator().resolveFunctionOrReactorVariable(loopValue);
			if (result!=null && isPositiveInteger(result))
			{
				return Integer.parseInt(result);
			}
		}
		
		return 0;
	}
}
