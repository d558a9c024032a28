/*
 * Resolves the survey expression function compareOSVersions, putting an OperandValue of -1, 1 or 0
 * under "value" in the hook data when the first version is lower than, higher than or equal to the
 * second. Both arguments are compiled through the survey instance's reactor section. They are then
 * cut to their leading digits and dots, set to exactly three parts and compared part by part.
 * Input that fails any step leaves the map without a value.
 */
package com.dorvovik.survey;

import com.dorvovik.Script;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.util.Map;

public class AndroidOSDataPlugin extends Re4ctorPlugin {

	public void handleHook(String hookID, Map<String,Object> data)
	{		
		if (hookID.equals("compassResolveFunction")) {
			String function=(String)data.get("function");
			SurveyInstance si=(SurveyInstance)data.get("survey_instance");
			
			if (SurveyExpressionEvaluator.isFunction(function, "compareOSVersions"))
			{
				String p1=Script.getFirstParameter(function);
				String p2=Script.getSecondParameter(function);
				
				// resolve the parameters
				String version1=si.reactorSection.getCompiledText(p1).toString();
				String version2=si.reactorSection.getCompiledText(p2).toString();
				
				// validate the parameters & prepare them
				version1=ensureNumbersAndDots(version1);
				if (version1==null) return;
				version2=ensureNumbersAndDots(version2);
				if (version2==null) return;
				
				version1=ensureThreeNumbers(version1);
				if (version1==null) return;
				version2=ensureThreeNumbers(version2);
				if (version2==null) return;

				// After padding to three parts, the parts are compared as integers one by one. For
				// example, "10.0" becomes "10.0.0", which is greater than "9.9.9".
				String[] parts1=version1.split("\\.");
				String[] parts2=version2.split("\\.");
				
				// compare the parameters
				try {
					int value1=0;
					int value2=0;
					// The loop stops at the first part that differs, so "2.1.9" against "2.3.0"
					// ends at the second part with 1 < 3. A part too large for an int throws, is
					// caught below and leaves no value.
					for (int k=0; k<3 && value1==value2; k++) {
						value1=Integer.parseInt(parts1[k]);
						value2=Integer.parseInt(parts2[k]);
					}
					
					if (value1<value2) data.put("value", si.expressionEvaluator.new OperandValue("-1"));
					if (value1>value2) data.put("value", si.expressionEvaluator.new OperandValue("1"));
					if (value1==value2) data.put("value", si.expressionEvaluator.new OperandValue("0"));
				} catch (Exception e) { return; }
			}
		}
	}
	/**
	 * Keeps only the leading run of digits and dots, so "12.3beta" yields "12.3". Returns null
	 * when that run is empty or starts or ends with a dot, as with ".5".
	 */
	private String ensureNumbersAndDots(String test)
	{
		if (test==null) return null;
		if (test.length()==0) return null;
		
		String result="";
		
		int i=0;
		while (i<test.length() && (test.substring(i, i+1).matches("[0-9]") || test.charAt(i)=='.'))
		{
			result+=test.charAt(i);
			i++;
		}
		if (result.length()==0 || result.charAt(0)=='.' || result.charAt(result.length()-1)=='.') return null;
		
		return result;
	}
	private String ensureThreeNumbers(String test)
	{
		if (test==null || test.length()==0) return null;
		
		if (test.indexOf(".")<0)
		{
			return test+".0.0";
		}
		
		String result=test;
		String values[]=test.split("\\.");
		if (values.length==2)
		{
			return test+".0";
		} else {
			result="";
			
			int i=0;
			while (i<values.length && i!=3)
			{
				if (values[i].equals("")) return null;
				if (i>0) result+=".";
				result+=values[i];
				i++;
			}
		}
		
		return result;
	}
}
