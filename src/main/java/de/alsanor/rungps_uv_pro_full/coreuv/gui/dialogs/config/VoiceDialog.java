/*
 * Builds a scrollable settings dialog for spoken announcements and writes each change back as soon
 * as it is made. The constructor reads every current value from the TalkingInformationEngine
 * singleton, plus the vibration flag from the RunGPSBase configuration, into checkboxes and two
 * selects, and adds them in display order. UVAction finds the control that fired by reference and
 * passes its new state straight to the matching setter, so there is no separate save or cancel
 * step. OnKeyUp turns the back key into a click on button1.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import de.alsanor.framework.rungps.coreuv.components.talking.TalkingInformationEngine;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

public class VoiceDialog extends UVScrollablePaneDialog 
{
   /**
    * Rulers split the list into sections; the third constructor argument is the caption, which is
    * left empty for ruler1, ruler2 and ruler3.
    */
   UVHorizRuler generalRuler = new UVHorizRuler("", null, Trans.t(320)+":");
   UVHorizCheckbox masterSwitchCheckbox = new UVHorizCheckbox("masterSwitch", Trans.t(321));
   UVHorizImageTextButton testButton = new UVHorizImageTextButton("", "vodl", "<" + Trans.t(322)+">");
   UVHorizRuler ruler1 = new UVHorizRuler("", null, "");
   UVHorizRuler itemsRuler = new UVHorizRuler("", null, Trans.t(323)+":");
   UVHorizCheckbox speedCheckbox = new UVHorizCheckbox("", Trans.t(63));
   UVHorizCheckbox avgSpeedCheckbox = new UVHorizCheckbox("", Trans.t(127));
   UVHorizCheckbox paceCheckbox = new UVHorizCheckbox("", Trans.t(330));
   UVHorizCheckbox avgPaceCheckbox = new UVHorizCheckbox("", Trans.t(331));
   UVHorizCheckbox directionCheckbox = new UVHorizCheckbox("", Trans.t(324));
   UVHorizCheckbox directionOnlyOffRouteCheckbox = new UVHorizCheckbox("", Trans.t(608)); 
   UVHorizCheckbox naviRouteCheckbox = new UVHorizCheckbox("", Trans.t(325));
   UVHorizCheckbox remainingDistanceCheckbox = new UVHorizCheckbox("", Trans.t(326)); 
   UVHorizCheckbox remainingTimeCheckbox = new UVHorizCheckbox("", Trans.t(479));
   UVHorizCheckbox estimatedDurationCheckbox = new UVHorizCheckbox("", Trans.t(481));
   UVHorizCheckbox arrivalTimeCheckbox = new UVHorizCheckbox("", Trans.t(480)); 
   UVHorizCheckbox virtualLeadCheckbox = new UVHorizCheckbox("", Trans.t(483));
   UVHorizCheckbox distanceCheckbox = new UVHorizCheckbox("", Trans.t(22));
   UVHorizCheckbox altitudeCheckbox = new UVHorizCheckbox("", Trans.t(25));
   UVHorizCheckbox caloriesCheckbox = new UVHorizCheckbox("", Trans.t(196));
   UVHorizCheckbox heartRateCheckbox = new UVHorizCheckbox("", Trans.t(641));
   UVHorizCheckbox heartRateZoneCheckbox = new UVHorizCheckbox("", Trans.t(844));
   UVHorizCheckbox timeCheckbox = new UVHorizCheckbox("", Trans.t(248));
   UVHorizCheckbox lapCheckbox = new UVHorizCheckbox("",  Trans.t(533)); 
   UVHorizCheckbox timeOfDayCheckbox = new UVHorizCheckbox("", Trans.t(327));  
   UVHorizCheckbox gpsInfoCheckbox = new UVHorizCheckbox("", Trans.t(328)); 
   UVHorizCheckbox sensorInfoCheckbox = new UVHorizCheckbox("", Trans.t(184)); 
   UVHorizCheckbox batteryWarningCheckbox = new UVHorizCheckbox("", Trans.t(334)); 

   UVHorizRuler ruler3 = new UVHorizRuler("", null, "");
   UVHorizCheckbox placemarksCheckbox = new UVHorizCheckbox("", Trans.t(59)); 
   UVHorizCheckbox wikipediaArticlesCheckbox = new UVHorizCheckbox("", Trans.t(604));
   UVHorizRuler onlineAccessRequiredRuler = new UVHorizRuler("", null, Trans.t(705));

   UVHorizRuler ruler2 = new UVHorizRuler("", null, "");
   UVHorizRuler settingsRuler = new UVHorizRuler("", null, Trans.t(18)+":");
   UVHorizCheckbox vibrationEnabledCheckbox = new UVHorizCheckbox("", Trans.t(701));
   UVHorizCheckbox onlyDuringTrainingCheckbox = new UVHorizCheckbox("", Trans.t(532));
   UVHorizCheckbox playSoundsCheckbox = new UVHorizCheckbox("", Trans.t(520));
   UVHorizCheckbox muteMusicCheckbox = new UVHorizCheckbox("", Trans.t(805));
   UVHorizCheckbox summaryOnStopCheckbox = new UVHorizCheckbox("", Trans.t(531));
   
   /**
    * Runs parallel to the frequency texts: entry i of frequencySelect stands for frequencies[i],
    * so the order of the '|'-separated options in the translated text must match this array.
    */
   int[] frequencies;
   UVHorizSelect2 frequencySelect;
   UVHorizSelect volumeSelect;
   
   public VoiceDialog()
   {
      super("", Trans.t(321), 
           "-", Trans.t(73), 
            null);
      
      // The engine is a shared singleton; the dialog holds no copy of the settings, and every read
      // and write goes through it.
      TalkingInformationEngine tie = TalkingInformationEngine.getInstance();
      
      AddButton(generalRuler);
      masterSwitchCheckbox.SetChecked(tie.getEnabled());
      AddButton(masterSwitchCheckbox);
      
      // positive values are half minutes, negative values are distances
      frequencies = new int[] {1, 2, 4, 6, 10, 20, 40, 60, 120, -250, -500, -1000, -2000, -5000, -10000, -20000}; 
      // The $u placeholder is replaced by the current distance unit before splitting; the pipe is
      // escaped because split takes a regular expression, where a bare | is alternation.
      String[] frequencyTexts = Trans.t(329).replace("$u", FormatUtils.DistanceUnit()).split("\\|");
      this.frequencySelect = new UVHorizSelect2 ("frequency", 
            Trans.t(122), 
            frequencyTexts, 0);
      
      // There is no break, but the values are distinct, so at most one index matches; for example,
      // a stored 20 selects index 5 and -1000 selects index 11. A stored value not in the array
      // leaves the select at its initial index 0.
      for (int i = 0; i < frequencies.length; i++)
         if (tie.getSpeaksEveryXHalfMinutesOrXKmOrMiles() == frequencies[i]) frequencySelect.Select(i);
      
      AddButton(this.frequencySelect);
      
      String[] volumeTexts = new String[20];
      // i runs 5, 10, …, 100 while j runs 0 to 19, which fills exactly the 20 slots; label j
      // therefore means volume (j+1)*5, the mapping that UVAction inverts.
      for (int i = 5, j = 0; i <= 100; i += 5, j++) volumeTexts[j] = i + "%";
      this.volumeSelect = new UVHorizSelect("volume", 
            Trans.t(333), volumeTexts, 0);
      // round the volume to the nearest step of 5
      volumeSelect.Select(((tie.getSpeakerVolume() + 3) / 5 * 5) + "%");
      AddButton(this.volumeSelect);
      
      AddButton(testButton);
      AddButton(ruler1);
      AddButton(itemsRuler);

      speedCheckbox.SetChecked(tie.getSpeakSpeed());
      AddButton(speedCheckbox);
      avgSpeedCheckbox.SetChecked(tie.getSpeakAverageSpeed());
      AddButton(avgSpeedCheckbox);
      paceCheckbox.SetChecked(tie.getSpeakPace());
      AddButton(paceCheckbox);
      avgPaceCheckbox.SetChecked(tie.getSpeakAveragePace());
      AddButton(avgPaceCheckbox);
      caloriesCheckbox.SetChecked(tie.getSpeakCalories());
      AddButton(caloriesCheckbox);
      heartRateCheckbox.SetChecked(tie.getSpeakHeartRate());
      AddButton(heartRateCheckbox);
      heartRateZoneCheckbox.SetChecked(tie.getSpeakHeartRateZone());
      AddButton(heartRateZoneCheckbox);
      directionCheckbox.SetChecked(tie.getSpeakDirection());
      AddButton(directionCheckbox);
      // Indented by a scaled 10 pixels and given its own font style, so this row reads as a
      // sub-option of the direction row above it.
      directionOnlyOffRouteCheckbox.SetIndentPixels(UVGui.Scale(10)); 
      directionOnlyOffRouteCheckbox.SetChecked(tie.getSpeakDirectionOnlyOffRoute());
      directionOnlyOffRouteCheckbox.SetFontStyle(2);
      AddButton(directionOnlyOffRouteCheckbox);
      naviRouteCheckbox.SetChecked(tie.getSpeakNaviRoute());
      AddButton(naviRouteCheckbox);
      remainingDistanceCheckbox.SetChecked(tie.getSpeakDistanceToWaypoint());
      AddButton(remainingDistanceCheckbox);
      remainingTimeCheckbox.SetChecked(tie.getSpeakRemainingTime());
      AddButton(remainingTimeCheckbox);
      estimatedDurationCheckbox.SetChecked(tie.getSpeakEstimatedDuration());
      AddButton(estimatedDurationCheckbox);
      virtualLeadCheckbox.SetChecked(tie.getSpeakVirtualLead());
      AddButton(virtualLeadCheckbox);
      arrivalTimeCheckbox.SetChecked(tie.getSpeakArrivalTime());
      AddButton(arrivalTimeCheckbox);
      distanceCheckbox.SetChecked(tie.getSpeakDistance());
      AddButton(distanceCheckbox);
      altitudeCheckbox.SetChecked(tie.getSpeakAltitude());
      AddButton(altitudeCheckbox);
      timeCheckbox.SetChecked(tie.getSpeakTime());
      AddButton(timeCheckbox);
      lapCheckbox.SetChecked(tie.getSpeakLap());
      AddButton(lapCheckbox);
      timeOfDayCheckbox.SetChecked(tie.getSpeakTimeOfDay());
      AddButton(timeOfDayCheckbox);
      gpsInfoCheckbox.SetChecked(tie.getSpeakGPSInfo());
      AddButton(gpsInfoCheckbox);
      sensorInfoCheckbox.SetChecked(tie.getSpeakSensorInfo());
      AddButton(sensorInfoCheckbox);
      batteryWarningCheckbox.SetChecked(tie.getSpeakBatteryWarning());
      AddButton(batteryWarningCheckbox);

      AddButton(ruler3);
      placemarksCheckbox.SetChecked(tie.getSpeakPlacemarks());
      AddButton(placemarksCheckbox);
      wikipediaArticlesCheckbox.SetChecked(tie.getSpeakWikipediaArticles());
      AddButton(wikipediaArticlesCheckbox);
      // The note below the placemark and Wikipedia rows is indented further than the off-route
      // option and drawn in the skin's labelFG color.
      this.onlineAccessRequiredRuler.SetFontStyle(2);
      this.onlineAccessRequiredRuler.SetIndentPixels(UVGui.Scale(20)); 
      this.onlineAccessRequiredRuler.SetForeColor(UVSkin.color("labelFG"));
      AddButton(onlineAccessRequiredRuler);
      
      AddButton(ruler2);
      AddButton(settingsRuler);
      // Vibration is the only value here that lives in the app configuration rather than in the
      // talking engine, and UVAction writes it back there too.
      vibrationEnabledCheckbox.SetChecked(RunGPSBase.getInstance().getConfiguration().GetVibrationEnabled());
      AddButton(vibrationEnabledCheckbox);
      onlyDuringTrainingCheckbox.SetChecked(tie.getOnlyDuringTraining());
      AddButton(onlyDuringTrainingCheckbox);
      playSoundsCheckbox.SetChecked(tie.getPlaySounds());
      // The mute-music row is added before the play-sounds row, so it appears above it on screen
      // even though play-sounds is set up first.
      AddButton(this.muteMusicCheckbox);
      this.muteMusicCheckbox.SetChecked(tie.getMuteMusic());
      AddButton(playSoundsCheckbox);
      summaryOnStopCheckbox.SetChecked(tie.getSummaryOnStop());
      AddButton(summaryOnStopCheckbox);
   }

   /**
    * Every branch compares by object identity and writes the new state at once, so a toggle takes
    * effect immediately. Only button1, upButton and downButton are passed on to the superclass;
    * any other object is ignored.
    */
   @Override
   public void UVAction(UVGuiObject go)
   {
      TalkingInformationEngine tie = TalkingInformationEngine.getInstance();
      
      // Each checkbox maps to exactly one engine setter, and the value pushed is the box's checked
      // state after the click.
      if (go == speedCheckbox) tie.setSpeakSpeed(speedCheckbox.IsChecked());
      else if (go == avgSpeedCheckbox) tie.setSpeakAverageSpeed(avgSpeedCheckbox.IsChecked());
      else if (go == paceCheckbox) tie.setSpeakPace(paceCheckbox.IsChecked());
      else if (go == avgPaceCheckbox) tie.setSpeakAveragePace(avgPaceCheckbox.IsChecked());
      else if (go == caloriesCheckbox) tie.setSpeakCalories(caloriesCheckbox.IsChecked());
      else if (go == heartRateCheckbox) tie.setSpeakHeartRate(heartRateCheckbox.IsChecked());
      else if (go == heartRateZoneCheckbox) tie.setSpeakHeartRateZone(heartRateZoneCheckbox.IsChecked());
      else if (go == directionCheckbox) tie.setSpeakDirection(directionCheckbox.IsChecked());
      else if (go == directionOnlyOffRouteCheckbox) tie.setSpeakDirectionOnlyOffRoute(directionOnlyOffRouteCheckbox.IsChecked());
      else if (go == naviRouteCheckbox) tie.setSpeakNaviRoute(naviRouteCheckbox.IsChecked());
      else if (go == remainingDistanceCheckbox) tie.setSpeakDistanceToWaypoint(remainingDistanceCheckbox.IsChecked());
      else if (go == remainingTimeCheckbox) tie.setSpeakRemainingTime(remainingTimeCheckbox.IsChecked());
      else if (go == estimatedDurationCheckbox) tie.setSpeakEstimatedDuration(estimatedDurationCheckbox.IsChecked());
      else if (go == arrivalTimeCheckbox) tie.setSpeakArrivalTime(arrivalTimeCheckbox.IsChecked());
      else if (go == virtualLeadCheckbox) tie.setSpeakVirtualLead(virtualLeadCheckbox.IsChecked());
      else if (go == distanceCheckbox) tie.setSpeakDistance(distanceCheckbox.IsChecked());
      else if (go == altitudeCheckbox) tie.setSpeakAltitude(altitudeCheckbox.IsChecked());
      else if (go == timeCheckbox) tie.setSpeakTime(timeCheckbox.IsChecked());
      else if (go == lapCheckbox) tie.setSpeakLap(lapCheckbox.IsChecked());
      else if (go == timeOfDayCheckbox) tie.setSpeakTimeOfDay(timeOfDayCheckbox.IsChecked());
      else if (go == gpsInfoCheckbox) tie.setSpeakGPSInfo(gpsInfoCheckbox.IsChecked());
      else if (go == sensorInfoCheckbox) tie.setSpeakSensorInfo(sensorInfoCheckbox.IsChecked());
      else if (go == batteryWarningCheckbox) tie.setSpeakBatteryWarning(batteryWarningCheckbox.IsChecked());
      else if (go == wikipediaArticlesCheckbox) tie.setSpeakWikipediaArticles(wikipediaArticlesCheckbox.IsChecked());
      else if (go == placemarksCheckbox) tie.setSpeakPlacemarks(placemarksCheckbox.IsChecked());
      else if (go == this.summaryOnStopCheckbox) tie.setSummaryOnStop(summaryOnStopCheckbox.IsChecked());
      else if (go == this.muteMusicCheckbox) tie.setMuteMusic(muteMusicCheckbox.IsChecked());
      else if (go == this.playSoundsCheckbox) tie.setPlaySounds(playSoundsCheckbox.IsChecked());
      else if (go == this.onlyDuringTrainingCheckbox) tie.setOnlyDuringTraining(onlyDuringTrainingCheckbox.IsChecked());
      else if (go == vibrationEnabledCheckbox) 
         RunGPSBase.getInstance().getConfiguration().SetVibrationEnabled(vibrationEnabledCheckbox.IsChecked());
      else if (go == this.masterSwitchCheckbox) tie.setEnabled(masterSwitchCheckbox.IsChecked());
      else if (go == this.volumeSelect) tie.setSpeakerVolume(volumeSelect.GetSelectedIndex()*5+5);
      else if (go == this.frequencySelect) tie.setSpeaksEveryXHalfMinutesOrXKmOrMiles(frequencies[this.frequencySelect.GetSelectedIndex()]);
      else if (go == testButton) tie.Say("1 2 3 4 5", true, true);
      else if (go == button1 || go == upButton || go == downButton) super.UVAction(go);
   }

   /**
    * Key code 4 is consumed by clicking button1, which runs the same action as touching it;
    * returning true stops further handling.
    */
   @Override
   public boolean OnKeyUp(char keyChar, int keyCode, boolean longKeyPress)
   {
      // back key
      if (keyCode == 4)
      {
         // When button1 is absent, the back key falls through to the superclass instead of being
         // consumed.
         if (button1 != null) 
         {
            button1.Click();
            return true;
         }
      }
      // Every other key, and back without button1, gets the dialog's default key handling.
      return super.OnKeyUp(keyChar, keyCode, longKeyPress);
   }
}
