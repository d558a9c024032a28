package com.dorvovik.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import testsupport.FakeAndroidKeyStore;
import testsupport.Surveys;
import testsupport.TestApp;

/**
 * compareOSVersions (AndroidOSDataPlugin) and getuniqueid (CompassUniqueIDHandler) answer the
 * functions of a running survey.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFunctionsTest {

    private SurveyInstance survey;

    @Before
    public void startSurvey() throws Exception {
        survey = Surveys.start(TestApp.start(), Surveys.survey("<survey type='survey'><item id='q1'/></survey>"));
    }

    private String resolve(String function) {
        return survey.expressionEvaluator.resolveFunctionString(function, true);
    }

    @Test
    public void surveyConditionComparesTheDevicesOsVersion() {
        ShadowBuild.setVersionRelease("9");
        assertTrue(survey.evaluateCondition("compareOSVersions($osversion,10) == -1"));
    }

    @Test
    public void versionsAreComparedByTheirFirstThreeNumbers() {
        assertEquals("1", resolve("compareOSVersions(10,9.9.9)"));
        assertEquals("0", resolve("compareOSVersions(12.1beta,12.1.0.5)"));
        assertEquals("-1", resolve("compareOSVersions(4.4,4.4.2)"));
        // No leading number: the function has no value.
        assertEquals("", resolve("compareOSVersions(beta,1)"));
    }

    @Test
    public void uniqueIdIsMadeOnceAndKept() {
        FakeAndroidKeyStore.install();
        String id = resolve("getuniqueid()");
        assertTrue(id, id.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
        assertEquals(id, resolve("getuniqueid()"));
    }
}
