/*
 * Connects a tethered clicker device to the survey engine through hooks. Condition actions and
 * condition attributes naming clickerdownload, clickerend, deletebarcode or deleteallbarcodes
 * start a download, stop the clicker, or ask another hook handler to delete stored clicker
 * barcodes; showing the survey list view also stops the clicker. A download remembers its survey
 * instance, and the public callbacks then write the success flag, cleared time and serial number
 * into that instance as variables and pass downloaded barcodes to a storage hook. Both storage
 * hooks signal success by leaving an empty string in return_value.
 */
package com.dorvovik.survey;

import com.dorvovik.Script;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.ui.controller.Re4ctorViewController;
import com.calrotor.reupensapp.ClickerBarcode;
import com.calrotor.reupensapp.TetherClicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TetherClickerPlugin extends Re4ctorPlugin {
    
    public static final String CLICKER_DOWNLOAD = "clickerdownload";
    public static final String CLICKER_END = "clickerend";
    
    /**
     * Created by the first download and reused afterwards; stopClicker does nothing until then.
     */
    private TetherClicker tetherClicker;
    /**
     * Set by the most recent download; the variable setters below write into it.
     */
    private SurveyInstance surveyInstance;
    
    @Override
    public void handleHook(String hook, Map<String, Object> additionalParameters) {
        
        // Showing the view whose object ID is survey_list stops the clicker.
        if(hook.equals("onViewAppear")) {

            Re4ctorViewController nextViewController = ((Re4ctorViewController) additionalParameters.get("view_controller"));
            String id = nextViewController.getObject().objectId;
            if("survey_list".equals(id)) {
                stopClicker();
            }
            
        }
           
        // Each function name is tested separately rather than as alternatives, so one action
        // string is checked against all four.
        if(hook.equals("compassRunConditionAction")) {
            String action = (String) additionalParameters.get("action");

            if(SurveyExpressionEvaluator.isFunction(action, CLICKER_DOWNLOAD)) {
                evaluateClickerDownload((SurveyInstance) additionalParameters.get("survey_instance"));
            }
            if(SurveyExpressionEvaluator.isFunction(action, CLICKER_END))           
                stopClicker();
            
            if(SurveyExpressionEvaluator.isFunction(action, "deletebarcode")) {
                SurveyInstance instance  = (SurveyInstance) additionalParameters.get("survey_instance");
                String parameter = Script.getFirstParameter(action);
                evaluateDeleteBarcode(instance, parameter);
            }
            if(SurveyExpressionEvaluator.isFunction(action, "deleteallbarcodes")) {
                SurveyInstance instance  = (SurveyInstance) additionalParameters.get("survey_instance");
                evaluateDeleteBarcode(instance, "all_barcodes()");
            }
        }
        // Same functions for condition attributes, except that a successful delete also stores its
        // result under return_action for the caller.
        if(hook.equals("compassEvaluateConditions")) {
            String if_attrib = (String) additionalParameters.get("if_attrib");

            if(SurveyExpressionEvaluator.isFunction(if_attrib, CLICKER_DOWNLOAD)) {
                evaluateClickerDownload((SurveyInstance) additionalParameters.get("survey_instance"));
            }
            
            if(SurveyExpressionEvaluator.isFunction(if_attrib, CLICKER_END))           
                stopClicker();
            
            if(SurveyExpressionEvaluator.isFunction(if_attrib, "deletebarcode")) {
                SurveyInstance instance  = (SurveyInstance) additionalParameters.get("survey_instance");
                String parameter = Script.getFirstParameter(if_attrib);
                String returnTarget = evaluateDeleteBarcode(instance, parameter);
                if(returnTarget != null)
                    additionalParameters.put("return_action", returnTarget);
            }
            if(SurveyExpressionEvaluator.isFunction(if_attrib, "deleteallbarcodes")) {
                SurveyInstance instance  = (SurveyInstance) additionalParameters.get("survey_instance");
                String returnTarget = evaluateDeleteBarcode(instance, "all_barcodes()");
                if(returnTarget != null)
                    additionalParameters.put("return_action", returnTarget);
                
            }
            
        }
    }
    
    public void stopClicker() {
        if(tetherClicker != null)
            tetherClicker.cleanupUsb();
    }
    
    /**
     * Sets r_succ to 0 before the clicker starts, so it stays 0 unless onClickerBarcodesOK later
     * stores 1.
     */
    private void evaluateClickerDownload(SurveyInstance instance) {
        if(instance == null)
            return;
        instance.setVariable("r_succ", "0", false);
        surveyInstance = instance;
        if(tetherClicker == null)
            tetherClicker = new TetherClicker();         
        tetherClicker.initClicker(this);
    }
    
    /**
     * Resolves the parameter to a clicker ID and asks the compassDeleteClickerDataFromSQLite
     * handler to delete its data; deleteallbarcodes passes the expression "all_barcodes()" here.
     * Returns "1" when the handler leaves an empty string in return_value, and null otherwise,
     * including when no handler sets it.
     */
    private String evaluateDeleteBarcode(SurveyInstance instance, String parameter) {
        String clicker_id = instance.expressionEvaluator.expressionResolver.resolveValue(parameter);
        Map<String,Object> hookData = new HashMap<String,Object>();
        hookData.put("clicker_id", clicker_id);
        hookData.put("survey_instance", instance);
        instance.reactorSection.getReactorController().getHookManager().throwHook("compassDeleteClickerDataFromSQLite", hookData);
        if("".equals((String)hookData.get("return_value")))
            return "1";
        else return  null;
    }
    
    /**
     * Stores the clicker's barcodes and records the outcome in r_succ as 1 or 0, returning the
     * same result.
     */
    public boolean onClickerBarcodesOK(TetherClicker clicker) {
        if(saveBarcodesToSQLite(clicker.getStoredBarcodes())) {
            setSuccessVariable(1);
            return true;
        }
        setSuccessVariable(0);
        return false;
    }
    
    public void setSuccessVariable(int success) {
        surveyInstance.setVariable("r_succ", "" + success, false);
    }
    
    public void setClearedTime(long clearedTime) {
        surveyInstance.setVariable("r_clearedtime", String.valueOf(clearedTime), false);
    }
    
    public void setSerialNo(String serialNo) {
        surveyInstance.setVariable("r_serialno", serialNo, false);
    }
    
    /**
     * False when no download has supplied a survey instance; otherwise true only when the
     * compassStoreClickerDataToSQLite handler leaves an empty string in return_value.
     */
    private boolean saveBarcodesToSQLite(final List<ClickerBarcode> barcodes) {
        if(surveyInstance == null)
            return false;
         
        Map<String,Object> hookData = new HashMap<String,Object>();
        hookData.put("clicker_barcodes",barcodes);
        hookData.put("survey_instance", surveyInstance);
        surveyInstance.reactorSection.getReactorController().getHookManager().throwHook("compassStoreClickerDataToSQLite", hookData);
        if("".equals((String)hookData.get("return_value")))
            return true;
        else return false;
    }
   
}
