/*
 * Handles a login screen. login stores the entered credentials and, when the section contains a
 * "login.country_choice" object, requires a valid email and a selected country. It then starts a
 * loading target and a timeout target. The login packet is sent right away if the controller is
 * connected or connecting; otherwise the controller is asked to connect with success and failure
 * targets. The packet is one AnswerPacket under the content object's id that wraps the user id,
 * the password, the package name and, when one resolves, a country id. The other methods map UI
 * actions to section targets or text lookups.
 */
package com.drabevan.say.ui.contentmodels;

import com.drabevan.say.ui.interfaces.SayUILoginInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.MenuItem;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SayUILoginReactorModel extends SayUIReactorModel implements SayUILoginInterface, SayUIReactorInterface {

	
	private String loginUsername;
	private String loginPassword;
	
	/**
	 * Index into the country ChoiceInput's items; -1 means no country chosen, and
	 * validateCountrySelect rejects any negative value.
	 */
	private int countryIndexSelected = -1;
	
	/**
	 * Login actions triggered by the user entered username and password.
	 * 
	 * @param username
	 * @param password
	 */
	@Override
	public void login(String username, String password)
	{	
		loginUsername = username;
		loginPassword = password;
		
		// Each validation failure invokes its own target and returns before the loading and
		// timeout targets run or anything is sent.
		if(this.hasCountryDropDown()){
			if(!this.validateEmail(loginUsername)){
				reactorSection.invokeTarget("terms_privacy_policy_not_email");
				return;
			}
			
			if(!this.validateCountrySelect()){
				reactorSection.invokeTarget("terms_privacy_policy_no_country");
				return;
			}
		}
		
		// These run before the connection check, so both the direct-send branch and the connect
		// branch start after them.
		reactorSection.invokeTarget("__load");
		reactorSection.invokeTarget("__starttimeout(start_login,no_connection,15000)");
		
		if (reactorSection.getReactorController().isConnectedOrConnecting()) 
		{
			Console.println("connected or connecting");
			SendLoginPacket();
		} 
		else 
		{
			Console.println("not connected");
			// No login packet is sent on this path; the controller is handed the section together
			// with a success target, a failure target and "__null".
			reactorSection.getReactorController().tryConnectWithSuccessTarget(reactorSection, "__sayuilogin", "no_connection_stop_login_timeout", "__null");
		}
	}
	
	
	@Override
	public boolean dynamicServerLogin() {
		// Stored dynamic credentials are used once: they are blanked after sending. They are set
		// to empty strings, not removed, so an empty value is treated as absent.
		if (Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty("dynamic_server_username") != null
				&& Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty("dynamic_server_username").length() > 0) {
			loginUsername = Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty("dynamic_server_username");
			loginPassword = Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty("dynamic_server_password");
			
			// The packet is built from the fields just set, before the stored values are blanked.
			SendLoginPacket();
			
			Re4ctorApplication.currentApp.getStorageManager().setPersistentProperty("dynamic_server_username", "");
			Re4ctorApplication.currentApp.getStorageManager().setPersistentProperty("dynamic_server_password", "");
			
			return true;
		} else {
			return false;
		}
	}
	
	private boolean validateEmail(String email){
		/*-----Validating the email address.-----*/
		String pattern = "^[a-zA-Z0-9_\\-\\$!#%&'*+\\\\/=?^`{|}~]+(\\.[a-zA-Z0-9_\\-\\$!#%&'*+\\\\/=?^`{|}~]+)*@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]+|[0-9]{1,3})(\\]?)$";
		if (email == null || email.length() == 0 || !(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)).matcher(email).matches()) {
			return false;
		} else {
			return true;
		}
	}
	
	private boolean validateCountrySelect(){
		boolean bRet = true;
		if(countryIndexSelected < 0){
			bRet = false;

		}
		return bRet;
	}
	
	public void SendLoginPacket() {
		reactorSection.getReactorController().sendPacket(getAnswerPacket());
	}
	
	private ReactorPacket getAnswerPacket()
	{
		Console.println("SayUILoginReactorModel.getAnswerPacket()");
		//Send the ID and password
		String section = reactorSection.getId();
		List<ReactorPacket> pc = new ArrayList<ReactorPacket>();
		
			
		// Every sub-answer is keyed by the section id; the password is sent exactly as entered.
		pc.add(new AnswerPacket(section, "login.userid", loginUsername));
		pc.add(new AnswerPacket(section, "login.password", loginPassword));
		pc.add(new AnswerPacket(section, "login.packagename", getCurrentApplication().getApplicationContext().getPackageName()));
		
		if (hasCountryDropDown()){
			// The country answer is added only when the index resolves to a numeric id, and
			// getCountryIdFromIndex runs a second time to build it.
			if(getCountryIdFromIndex(countryIndexSelected) != -1){
				AnswerPacket ans = new AnswerPacket(10, section, "login.country_choice", getCountryIdFromIndex(countryIndexSelected));
				pc.add(ans);
			}
			
		}
		
		ReactorPacket[] p = new AnswerPacket[pc.size()];
		p = pc.toArray(p);
		
		// The sub-packets are wrapped in one answer whose id is the content object's id, so the
		// controller sends them as a single packet.
		return new AnswerPacket(section, contentObject.objectId, p);
	}

	@Override
	public void openUrl(String url) {
		reactorSection.getReactorController().openURL(url);
	}
	
	@Override
	public void forgotPassword() {
		reactorSection.invokeTarget("forgot_password");
	}

	@Override
	public void customLink() {
		reactorSection.invokeTarget(findTargetFromId("login.custom_link"));
	}

	@Override
	public void customLink2() {
		reactorSection.invokeTarget(findTargetFromId("login.custom_link2"));			
	}

	@Override
	public void customLink3() {
		reactorSection.invokeTarget(findTargetFromId("login.custom_link3"));	
	}
	
	@Override
	public void openDemoSurvey() {
		reactorSection.invokeTarget(findTargetFromId("login.button_demo_survey"));
	}
	
	@Override
	public String getTextForIdentifierWithHtml(String identifier) {
		return SayUIThemeReactorModel.getTextFromId(identifier, contentObject, reactorSection, false);
	}
	
	@Override
	public String getTextForIdentifier(String identifier) {
		return SayUIThemeReactorModel.getTextFromId(identifier, contentObject, reactorSection);
	}

	@Override
	public String getModelObjectId() {
		return contentObject.objectId;
	}
	
	public boolean hasCountryDropDown(){
		// A country dropdown counts as present when the section holds any object with this id.
		return (reactorSection.getObject("login.country_choice") != null);
	}


	@Override
	public boolean isPanelApp() {
		//Panel App
		String isPanelApp = reactorSection.getPropertyValue("panel-app");
		// Only the exact value "1" enables panel mode; a missing or other value returns false.
		if (isPanelApp != null && isPanelApp.equals("1"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Find a content object from the Section, get the Identifier ID
	 * of the country selected and return it.
	 * 
	 * @return countryId The country ID.
	 */
	public int getCountryIdFromIndex(int index) {
			
		  Form sco;
		  ContentObject obj;
		  com.dorvovik.content.FormItem item;
		  
		  // Returns -1 when the content object is not a Form, when no ChoiceInput has the id
		  // "login.country_choice", or when the lookup throws. For example, items with objectIds
		  // "12" and "34" and index 1 give 34.
		  int countryId = -1;
		  
	    
		  if (!(contentObject instanceof Form)) {
	      return -1;
	    }
	    sco = (Form)contentObject;
	    
	    
	    //Look in the form object for an inputs
	    for (int nInput = 0; nInput < sco.formItems.length; nInput++)
	    {
	    	item = sco.formItems[nInput];
	    	//Find the corresponding object.
	    	obj = reactorSection.getObject(item.objectId);
	    	if (obj instanceof com.dorvovik.content.ChoiceInput)
	    	{
	    		com.dorvovik.content.ChoiceInput ci = (com.dorvovik.content.ChoiceInput)obj;

	    		//Check if the name is as we expect.
	    		if(!obj.objectId.equals("login.country_choice")){
	    			continue;
	    		}

	    		// Try and parse the Id of the country.

	    		try{
	    			// A negative or too-large index or a non-numeric objectId throws here; the
	    			// exception is printed and the loop moves on, so the method returns -1.
	    			MenuItem country = ci.choiceItems[index];
	    			countryId = Integer.parseInt(country.objectId);
	    			return countryId;

	    		} catch(Exception e){
	    			e.printStackTrace();
	    		}
	    	}
	    }

	    return -1;
	  }
}
