/*
 * Builds an editable form for the shared interval training and writes the edited values back into
 * its Interval objects. The constructor creates one block of controls per interval and stores each
 * control in a parallel vector, in interval order. The block holds a distance or a duration
 * control, depending on the current mode, plus speed and heart-rate controls. SaveValues walks the
 * intervals in the same order and reads those vectors by position, so the interval list must not
 * change between building and saving. Actions that change the list or the mode save first, apply
 * the change, then display a fresh dialog.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.Interval;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizNumberSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect;

import java.text.DecimalFormat;
import java.util.Vector;

public class IntervalTrainingDialog extends UVScrollablePaneDialog 
{
	/**
	 * Taken once at construction; the dialog edits the Interval objects of this shared training in
	 * place.
	 */
	IntervalTraining intervalTraining = RunGPSBase.getInstance().GetIntervalTraining();
	UVHorizCheckbox enableIntervalTraining = new UVHorizCheckbox("", Trans.t(689));
	/**
	 * These vectors are parallel: element k belongs to the k-th interval. Only one of
	 * distanceSelects and durationSelects is filled, according to the mode at construction.
	 */
	Vector<UVHorizNumberSelect> distanceSelects = new Vector<UVHorizNumberSelect>();
	Vector<UVHorizSelect> durationSelects = new Vector<UVHorizSelect>();
	Vector<UVHorizSelect> maxSpeedSelects = new Vector<UVHorizSelect>();
	Vector<UVHorizSelect> minSpeedSelects = new Vector<UVHorizSelect>();
	Vector<UVHorizNumberSelect> maxHeartRateSelects = new Vector<UVHorizNumberSelect>();
	Vector<UVHorizNumberSelect> minHeartRateSelects = new Vector<UVHorizNumberSelect>();
	UVHorizImageTextButton switchModeButton;
	UVHorizImageTextButton addButton;
	UVHorizImageTextButton resetButton;
	UVHorizImageTextButton saveButton;
	
	public IntervalTrainingDialog()
	{
		super("", Trans.t(565), "-", Trans.t(73), null);
		enableIntervalTraining.SetChecked(RunGPSBase.getInstance().getConfiguration().GetIntervalTrainingEnabled());
		this.AddButton(enableIntervalTraining);
		this.AddButton(new UVHorizRuler("", null, ""));
		
		// 180 labels in 10-second steps from 00:10 to 30:00; entry i-1 is i*10 seconds, e.g. i = 7
		// gives 70 s, min 1, sec 10, "01:10".
		String[] durationLabels = new String[18*10];
		for(int i = 1; i <= 18*10; i++)
		{
			int sec = i * 10; 
			int min = sec / 60;
			sec -= min * 60;
			durationLabels[i-1] = D02(min) + ":" + D02(sec);
		}

		// 1500 labels where index i stands for speed i/10 (0.0 to 149.9) plus its pace, so a speed
		// maps to index speed*10.
		String[] speedLabels = new String[150*10];
		DecimalFormat f = new DecimalFormat("0.0");
		for(int i = 0; i < 150*10; i++)
		{
			double speed = i;  
			speed /= 10;
			speedLabels[i] = f.format(speed) + " (" + FormatUtils.FormatPaceFromSpeed(speed) + ")";
		}
		
		// Locking the list keeps other code that synchronizes on it from changing it while the
		// controls are built.
		synchronized(intervalTraining.GetIntervals())
		{
			// The 1-based number is embedded in control IDs such as "min_3" so UVAction can find
			// the interval again.
			int index = 0;
			for(Interval int1 : intervalTraining.GetIntervals())
			{
				index ++;
				this.AddButton(new UVHorizRuler("", null, Trans.t(567) + " " + index));
					
				if(intervalTraining.IsDistanceMode())
				{
					UVHorizNumberSelect button = new UVHorizNumberSelect("", Trans.t(22), 
						" " + FormatUtils.DistanceUnit(), (float) int1.distanceKmOrMi, 0.1f, 100f);
					button.SetStepWidth(0.1f);
					button.SetFormatString("0.0");
					button.SetValue((float) int1.distanceKmOrMi);
					this.AddButton(button);	
					distanceSelects.add(button);
				}
				else
				{
					UVHorizSelect button = new UVHorizSelect("", Trans.t(103) + 
							" (mm:ss)", durationLabels, int1.durationSec / 10 - 1);
					this.AddButton(button);	
					durationSelects.add(button);
				}
				
				UVHorizSelect button1 = new UVHorizSelect("min_" + index, 
						Trans.t(590) + " " + FormatUtils.SpeedUnit(), 
						speedLabels, (int) (int1.minSpeed * 10.0));
				this.AddButton(button1);	
				minSpeedSelects.add(button1);
				
				UVHorizSelect button2 = new UVHorizSelect("max_" + index, 
						Trans.t(591) + " " + FormatUtils.SpeedUnit(), 
						speedLabels, (int) (int1.maxSpeed * 10.0));
				this.AddButton(button2);	
				maxSpeedSelects.add(button2);

				UVHorizNumberSelect button3 = new UVHorizNumberSelect("minHR_" + index, 
						Trans.t(648), 
						FormatUtils.HeartRateUnit(), int1.minHeartRate, 0f, 250f);
				this.AddButton(button3);	
				minHeartRateSelects.add(button3);
				
				UVHorizNumberSelect button4 = new UVHorizNumberSelect("maxHR_" + index, 
						Trans.t(649), 
						FormatUtils.HeartRateUnit(), int1.maxHeartRate, 0f, 250f);
				this.AddButton(button4);	
				maxHeartRateSelects.add(button4);

				// The first interval gets no delete button, so this dialog cannot remove it.
				if(index > 1)
					this.AddButton(new UVHorizImageTextButton("del_" + index, "del", 
							Trans.t(133)));
				
				this.AddButton(new UVHorizRuler("", null, ""));
			}
		}
		
		AddButton(new UVHorizRuler("", null, Trans.t(108) +":"));
		AddButton(switchModeButton = new UVHorizImageTextButton("switchMode", 
			intervalTraining.IsDistanceMode() ? "time" : "dist", 
			Trans.t(intervalTraining.IsDistanceMode() ? 598 : 
				597) + ""));
		AddButton(addButton = new UVHorizImageTextButton("addInt", "add", 
				Trans.t(569)));
		AddButton(resetButton = new UVHorizImageTextButton("reset", "newdoc", 
				Trans.t(570)));
		AddButton(saveButton = new UVHorizImageTextButton("save", "disk", 
				Trans.t(572)));
		
		// Each saved training becomes a button whose ID is "lod_" plus its title.
		Vector<String> intervals = IntervalTraining.list();
		if(intervals.size() > 0)
		{
			AddButton(new UVHorizRuler("", null, ""));
			AddButton(new UVHorizRuler("", null, Trans.t(573) + ":"));
		
			for(String title : intervals)
				AddButton(new UVHorizImageTextButton("lod_" + title, 
					"itvl", title));				
		}
	}

	/**
	 * Pads to two digits, e.g. 5 gives "05" and 12 stays "12".
	 */
	public static String D02(int i) 
	{
		if(i < 10) return "0" + i;
		return "" + i;
	}

	/**
	 * Copies control values into the intervals by position; the flag only decides whether the
	 * training is then persisted with Save().
	 */
	void SaveValues(boolean showMessage)
	{
		synchronized(intervalTraining.GetIntervals())
		{
			int index = 0;
			for(Interval int1 : intervalTraining.GetIntervals())
			{
				if(intervalTraining.IsDistanceMode())
					int1.distanceKmOrMi = ((double) Math.round(distanceSelects.elementAt(index).GetValue() * 10.0)) / 10.0; 
				else
					int1.durationSec = (durationSelects.elementAt(index).GetSelectedIndex() + 1) * 10; 
				int1.minSpeed = ((double) minSpeedSelects.elementAt(index).GetSelectedIndex()) / 10.0;
				int1.maxSpeed = ((double) maxSpeedSelects.elementAt(index).GetSelectedIndex()) / 10.0;
				int1.minHeartRate = (int) minHeartRateSelects.elementAt(index).GetValue();
				int1.maxHeartRate = (int) maxHeartRateSelects.elementAt(index).GetValue();
				index ++;
			}
		}
		
		if(showMessage) intervalTraining.Save();
	} 

	@Override
	public void UVAction(UVGuiObject o)
	{
		// The ID can be null, so each prefix test below checks for that first.
		String oid = o.getID();
		if(o  == enableIntervalTraining)
		{
			RunGPSBase.getInstance().getConfiguration().SetIntervalTrainingEnabled(
					enableIntervalTraining.IsChecked());
			return;
		}
		
		if(oid != null && oid.startsWith("del_"))
		{
			// delete interval
			SaveValues(true);
			// The number after "del_" is the 1-based interval number given by the constructor.
			int index = Integer.parseInt(oid.substring(4));
			intervalTraining.RemoveInterval(index);
			// A new dialog is built because the control vectors no longer match the changed
			// interval list.
			UVGui.GetInstance().DisplayDialog(
					new IntervalTrainingDialog());
			return;	
		}
		
		if(oid != null && oid.startsWith("lod_"))
		{
			// load or delete saved intervals
			SaveValues(true);
			String title = oid.substring(4);
			UVGui.GetInstance().DisplayDialog(
					new IntervalLoadOrDeleteMenu(title));
			return;	
		}
		
		if(oid != null && oid.startsWith("max_"))
		{			
			// Copies the new selections into the intervals without persisting, so the check below
			// sees the edited values.
			SaveValues(false);
			int index = Integer.parseInt(oid.substring(4));
			Interval int1 = intervalTraining.GetInterval(index-1);
			// max speed must be at least 1.5 higher than min speed
			if(int1.maxSpeed < int1.minSpeed + 1.5)
			{
				// Example: min 8.0 and max 9.0 fails 9.0 >= 9.5, so max becomes 9.5 and the
				// selector moves to index 95.
				int1.maxSpeed = int1.minSpeed + 1.5;
				maxSpeedSelects.elementAt(index-1).Select((int)(int1.maxSpeed * 10.0));
				invalidate();
			}
		}
		else if(oid != null && oid.startsWith("min_"))
		{			
			SaveValues(false);
			int index = Integer.parseInt(o.getID().substring(4));
			Interval int1 = intervalTraining.GetInterval(index-1);
			// max speed must be at least 1.5 higher than min speed
			if(int1.minSpeed > int1.maxSpeed - 1.5)
			{
				// Example: max 10.0 and min 9.0 fails 9.0 <= 8.5, so min becomes 8.5 and the
				// selector moves to index 85.
				int1.minSpeed = int1.maxSpeed - 1.5;
				minSpeedSelects.elementAt(index-1).Select((int)(int1.minSpeed * 10.0));
				invalidate();
			}
		}
		else if(oid != null && oid.startsWith("maxHR_"))
		{			
			SaveValues(false);
			int index = Integer.parseInt(oid.substring(6));
			Interval int1 = intervalTraining.GetInterval(index-1);
			// max heart rate must be higher than min heart rate
			if(int1.maxHeartRate <= int1.minHeartRate)
			{
				// Example: min 150 and max 140 makes max 151.
				int1.maxHeartRate = int1.minHeartRate + 1;
				maxHeartRateSelects.elementAt(index-1).SetValue(int1.maxHeartRate);
				invalidate();
			}
		}
		else if(oid != null && oid.startsWith("minHR_"))
		{			
			SaveValues(false);
			int index = Integer.parseInt(oid.substring(6));
			Interval int1 = intervalTraining.GetInterval(index-1);
			// max heart rate must be higher than min heart rate
			if(int1.maxHeartRate <= int1.minHeartRate)
			{
				// Example: max 140 and min 150 makes min 139.
				int1.minHeartRate = int1.maxHeartRate - 1;
				minHeartRateSelects.elementAt(index-1).SetValue(int1.minHeartRate);
				invalidate();
			}
		}
		else if(o == saveButton)
		{
			SaveValues(true);
			// The input dialog is prefilled with the training's current title.
			AndroidInputDialog messageBox = new
			AndroidInputDialog("saveIntervals",
				Trans.t(572),
				intervalTraining.GetTitle(),
				Trans.t(148));
		   
			UVGui.GetInstance().DisplayDialog(messageBox);
			return;
		

		}
		else if(o == switchModeButton)
		{
			SaveValues(true);
			// Saving before the toggle stores the values of the current mode's controls, since the
			// new dialog builds controls of the other kind.
			intervalTraining.SetDistanceMode(!intervalTraining.IsDistanceMode());
			UVGui.GetInstance().DisplayDialog(new IntervalTrainingDialog());
			return;
		}
		else if(o == addButton)
		{
			SaveValues(true);
			// The rebuild is needed so the vectors include the new interval.
			intervalTraining.AddInterval();
			UVGui.GetInstance().DisplayDialog(new IntervalTrainingDialog());
			return;
		}
		else if(o == resetButton)
		{
			// Only asks for confirmation under the ID "resetIntervalTraining"; nothing is reset in
			// this method.
			UVMessageBox bi = new UVMessageBox(2,
					"resetIntervalTraining",
					Trans.t(570),
					Trans.t(571));
			UVGui.GetInstance().DisplayDialog(bi);
			return;
		}
		else if(o == button1)
		{
			// button1 is the inherited first dialog button; values are persisted before the
			// superclass handles it.
			SaveValues(true);
			super.UVAction(o);
		}
		
		// Apart from button1, only the inherited up and down buttons reach the superclass; the
		// field checks above do not.
		if(o == upButton || o == downButton)
		{
			super.UVAction(o); 
		}
	}

	@Override
	public boolean OnKeyUp(char c, int keyCode, boolean input) 
	{
		// back key clicks button1
		if(keyCode == 4)
		{
			// Key code 4 is Android's back key; without a button1 the key falls through to the
			// superclass.
			if(button1 != null)
			{
				button1.Click();
				return true; // consume key action
			}
		}
		
		return super.OnKeyUp(c, keyCode, input);
	}		

}
