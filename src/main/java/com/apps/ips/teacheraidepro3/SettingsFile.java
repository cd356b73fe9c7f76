/*
 * Copies the app's user preferences to a plain text file and reads them back. saveSettings reads
 * the shared preferences store and writes one setting per line, below a header that names the
 * newest format and a device class. loadSettings reads the file into an array of lines and picks a
 * line layout from the header's first comma field. It then queues the values into a preferences
 * editor, which is committed once at the end of the chosen branch. Older layouts shift or leave
 * out lines, and three of them pass the advisors line through saveAdvisors, which writes into that
 * same editor field between prefs.edit() and commit.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps no state between calls except the prefs and editor fields, which saveSettings and
 * loadSettings reassign on each call.
 */
public class SettingsFile {

	/**
	 * 0 is Context.MODE_PRIVATE; together with prefsName it makes saving and loading use the same
	 * preferences file.
	 */
	int prefsMode = 0;
	String prefsName = "UserDB";
	/**
	 * These are the header prefixes loadSettings recognises; saveSettings only ever writes
	 * settingsVersion12, and the other six let files in older layouts still load.
	 */
	String settingsVersion6 = "TAP Settings Version 6";
	String settingsVersion7 = "TAP Settings Version 7";
	String settingsVersion8 = "TAP Settings Version 8";
	String settingsVersion9 = "TAP Settings Version 9";
	String settingsVersion10 = "TAP Settings Version 10";
	String settingsVersion11 = "TAP Settings Version 11";
	String settingsVersion12 = "TAP Settings Version 12";
	SharedPreferences prefs;
	/**
	 * Assigned only by loadSettings; saveAdvisors writes through it, so it relies on a load having
	 * created the editor first.
	 */
	SharedPreferences.Editor editor;
	
	public void saveSettings(Context context, String path, String deviceType){

		prefs = context.getSharedPreferences(prefsName, prefsMode);
		try{
			File file = new File(path);
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			
			
			out.write(settingsVersion12);

			// The device class follows a comma, but loadSettings compares only the header's first
			// field, so this suffix never changes how a file loads. For example, stablet is
			// written as phone, mtablet as mtablet, and any other value as tablet.
			if (deviceType.equals("phone") || (deviceType.equals("stablet"))){
				out.write(",phone");
			}
			else{
				if (deviceType.equals("mtablet")){
					out.write(",mtablet");
				}
				else{
					out.write(",tablet");
				}
			}
			
			out.newLine();
			out.newLine();

			// From here each setting is written exactly as stored, so values that already contain
			// commas stay on one line and are copied back whole by loadSettings.
			String symbolsDefault = prefs.getString("defaultAttendanceSymbols", context.getString(R.string.defaultAttendanceSymbols));
			out.write(symbolsDefault);
			out.newLine();
			String textDefault = prefs.getString("defaultAttendanceText", context.getString(R.string.defaultAttendanceText));
			out.write(textDefault);
			out.newLine();
			String countAsAbsDefault = prefs.getString("defaultCountAsAbsence", " ,false,true,false,true,false,true,false,false,false,false,false,false, ");
			out.write(countAsAbsDefault);
			out.newLine();
			String intBackColors = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,");
			out.write(intBackColors);
			out.newLine();
			String advisors = prefs.getString("advisors", " , ");
			out.write(advisors);
			out.newLine();
			String attendanceCriteria = prefs.getString("attendanceCriteria", " ,2,2,1,-1,2,-1, ");
			String gradeCriteria = prefs.getString("gradeCriteria", " ,MISSING,ABSENT,2,70, ");
			out.write(attendanceCriteria);
			out.newLine();
			out.write(gradeCriteria);
			out.newLine();
			out.write(prefs.getInt("defaultAttendanceIntValue", 0) + "," + prefs.getBoolean("firstNameFirst", true) + "," +
					prefs.getBoolean("studentNumbers", true) + "," + prefs.getBoolean("showPhotos", true) + "," + prefs.getBoolean("seatsLocked", false));
			out.newLine();
			String standardValues = prefs.getString("standardValues", " ,Exceeding,E,100,Meeting,M,85,Approaching,A,70,Beginning,B,50,,,0, ");
			out.write(standardValues);
			out.newLine();
			String gradeRangeValues = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");
			out.write(gradeRangeValues);
			out.newLine();

			boolean randomVoiceOn = prefs.getBoolean("randomVoiceEnabled", true);
			boolean callOneTime = prefs.getBoolean("callOneTime", true);
			boolean speakFirstNameOnly = prefs.getBoolean("speakFirstNameOnly", false);
			boolean highlightStudents = prefs.getBoolean("highlightStudents", false);
			out.write(randomVoiceOn + ",");
			out.write(callOneTime + ",");
			out.write(speakFirstNameOnly + ",");
			out.write(highlightStudents + "");
			out.newLine();
			String positiveNotes = prefs.getString("positiveNotes", " ,On task,Helping others,Great participation,Working hard,Great teamwork,,,,,, ");
			String negativeNotes = prefs.getString("negativeNotes", " ,Disrespectful to teacher,Bullying,Interrupting others,Did not complete homework,Off task,Sleeping in class,Left class without permission,,,, ");
			out.write(positiveNotes);
			out.newLine();
			out.write(negativeNotes);
			out.newLine();
			
			out.flush();
			out.close();
		}catch(IOException e){
			// The failure is only printed: the method returns normally and shows no toast.
			e.printStackTrace();
		}			
		
	}
	/**
	 * Replaces preferences with the values in the file at path and does nothing if the file does
	 * not exist. Each recognised version runs in its own try block that ends with commit. If an
	 * expected line or field is missing, the exception is swallowed, commit never runs, and none
	 * of that file's values are stored. A header that matches no version shows a toast instead.
	 */
	public void loadSettings(String path, Context context, String deviceType){
		
		prefs = context.getSharedPreferences(prefsName, prefsMode);
		editor = prefs.edit();
		File file = new File(path);
		String line="";
		// There is room for 30 lines, indexed by line number; a version 12 file has 15 lines, and
		// the version 10 layout reads up to index 15.
		String[] settingsItems = new String[30];
		int i=0;
		
		if (file.exists()){

			try {
				BufferedReader in = new BufferedReader(new FileReader(file));
				
				while ((line = in.readLine()) != null){
					settingsItems[i] = line;
					i++;
				}
			} catch (IOException e) {
				// A read error is printed, and parsing still goes on with whatever lines were
				// stored before it.
				e.printStackTrace();
			}

			// Only the text before the first comma is compared; for example "TAP Settings Version
			// 12,mtablet" gives "TAP Settings Version 12".
			String[] settingsVersion = settingsItems[0].split(",");
			
			if (settingsVersion[0].equals(settingsVersion12)){
				try{
				editor.putString("defaultAttendanceSymbols", settingsItems[2]);
				editor.putString("defaultAttendanceText", settingsItems[3]);
				editor.putString("defaultCountAsAbsence", settingsItems[4]);
				editor.putString("attendanceColorInt", settingsItems[5]);
				editor.putString("advisors", settingsItems[6]);
				editor.putString("attendanceCriteria", settingsItems[7]);
				editor.putString("gradeCriteria", settingsItems[8]);
				String[] tempItems = settingsItems[9].split(",");
				// The first field of the flags line is never read; the integer setting is always
				// reset to 0 on load.
				editor.putInt("defaultAttendanceIntValue", 0);
				// A flag counts as true only for the exact text true; anything else, including
				// True or an empty field, stores false.
				if (tempItems[1].equals("true")){
					editor.putBoolean("firstNameFirst", true);
				}
				else{
					editor.putBoolean("firstNameFirst", false);
				}
				if (tempItems[2].equals("true")){
					editor.putBoolean("studentNumbers", true);
				}
				else{
					editor.putBoolean("studentNumbers", false);
				}
				if (tempItems[3].equals("true")){
					editor.putBoolean("showPhotos", true);
				}
				else{
					editor.putBoolean("showPhotos", false);
				}
				if (tempItems[4].equals("true")){
					editor.putBoolean("seatsLocked", true);
				}
				else{
					editor.putBoolean("seatsLocked", false);
				}
				editor.putString("standardValues", settingsItems[10]);
				editor.putString("gradeRangeValues", settingsItems[11]);
			

				// If this line has fewer than four comma fields, indexing throws, the catch below
				// swallows it, and commit is skipped for the whole file.
				tempItems = settingsItems[12].split(",");
				if (tempItems[0].equals("true")){
					editor.putBoolean("randomVoiceEnabled", true);
				}else{
					editor.putBoolean("randomVoiceEnabled", false);
				}
				if (tempItems[1].equals("true")){
					editor.putBoolean("callOneTime", true);
				}else{
					editor.putBoolean("callOneTime", false);
				}
				if (tempItems[2].equals("true")){
					editor.putBoolean("speakFirstNameOnly", true);
				}else{
					editor.putBoolean("speakFirstNameOnly", false);
				}
				if (tempItems[3].equals("true")){
					editor.putBoolean("highlightStudents", true);
				}else{
					editor.putBoolean("highlightStudents", false);
				}

				editor.putString("positiveNotes", settingsItems[13]);
				editor.putString("negativeNotes", settingsItems[14]);
				
				// Only commit stores the queued values; because it runs last, any failure above
				// leaves every preference as it was.
				editor.commit();
				}catch(Exception ex){
					
				}	
			}
			else{

				// Version 11 has no attendanceColorInt line, so each later line sits one index
				// lower than in version 12 and the stored colour setting is left unchanged.
				if (settingsVersion[0].equals(settingsVersion11)){
					try{
						editor.putString("defaultAttendanceSymbols", settingsItems[2]);
						editor.putString("defaultAttendanceText", settingsItems[3]);
						editor.putString("defaultCountAsAbsence", settingsItems[4]);
						editor.putString("advisors", settingsItems[5]);
						editor.putString("attendanceCriteria", settingsItems[6]);
						editor.putString("gradeCriteria", settingsItems[7]);
						String[] tempItems = settingsItems[8].split(",");
						editor.putInt("defaultAttendanceIntValue", 0);
						if (tempItems[1].equals("true")){
							editor.putBoolean("firstNameFirst", true);
						}
						else{
							editor.putBoolean("firstNameFirst", false);
						}
						if (tempItems[2].equals("true")){
							editor.putBoolean("studentNumbers", true);
						}
						else{
							editor.putBoolean("studentNumbers", false);
						}
						if (tempItems[3].equals("true")){
							editor.putBoolean("showPhotos", true);
						}
						else{
							editor.putBoolean("showPhotos", false);
						}
						if (tempItems[4].equals("true")){
							editor.putBoolean("seatsLocked", true);
						}
						else{
							editor.putBoolean("seatsLocked", false);
						}
						editor.putString("standardValues", settingsItems[9]);
						editor.putString("gradeRangeValues", settingsItems[10]);
					

						tempItems = settingsItems[11].split(",");
						if (tempItems[0].equals("true")){
							editor.putBoolean("randomVoiceEnabled", true);
						}else{
							editor.putBoolean("randomVoiceEnabled", false);
						}
						if (tempItems[1].equals("true")){
							editor.putBoolean("callOneTime", true);
						}else{
							editor.putBoolean("callOneTime", false);
						}
						if (tempItems[2].equals("true")){
							editor.putBoolean("speakFirstNameOnly", true);
						}else{
							editor.putBoolean("speakFirstNameOnly", false);
						}
						if (tempItems[3].equals("true")){
							editor.putBoolean("highlightStudents", true);
						}else{
							editor.putBoolean("highlightStudents", false);
						}

						editor.putString("positiveNotes", settingsItems[12]);
						editor.putString("negativeNotes", settingsItems[13]);
						
						
						editor.commit();
						}catch(Exception ex){
							
						}	
				}
				else{
					if (settingsVersion[0].equals(settingsVersion10)){
						try{
							editor.putString("defaultAttendanceSymbols", settingsItems[2]);
							editor.putString("defaultAttendanceText", settingsItems[3]);
							editor.putString("defaultCountAsAbsence", settingsItems[4]);
							editor.putString("advisors", settingsItems[5]);
							editor.putString("attendanceCriteria", settingsItems[8]);
							editor.putString("gradeCriteria", settingsItems[9]);
							String[] tempItems = settingsItems[10].split(",");
							editor.putInt("defaultAttendanceIntValue", 0);
							if (tempItems[1].equals("true")){
								editor.putBoolean("firstNameFirst", true);
							}
							else{
								editor.putBoolean("firstNameFirst", false);
							}
							if (tempItems[2].equals("true")){
								editor.putBoolean("studentNumbers", true);
							}
							else{
								editor.putBoolean("studentNumbers", false);
							}
							if (tempItems[3].equals("true")){
								editor.putBoolean("showPhotos", true);
							}
							else{
								editor.putBoolean("showPhotos", false);
							}
							if (tempItems[4].equals("true")){
								editor.putBoolean("seatsLocked", true);
							}
							else{
								editor.putBoolean("seatsLocked", false);
							}
							editor.putString("standardValues", settingsItems[11]);
							editor.putString("gradeRangeValues", settingsItems[12]);
						

							tempItems = settingsItems[13].split(",");
							if (tempItems[0].equals("true")){
								editor.putBoolean("randomVoiceEnabled", true);
							}else{
								editor.putBoolean("randomVoiceEnabled", false);
							}
							if (tempItems[1].equals("true")){
								editor.putBoolean("callOneTime", true);
							}else{
								editor.putBoolean("callOneTime", false);
							}
							if (tempItems[2].equals("true")){
								editor.putBoolean("speakFirstNameOnly", true);
							}else{
								editor.putBoolean("speakFirstNameOnly", false);
							}
							if (tempItems[3].equals("true")){
								editor.putBoolean("highlightStudents", true);
							}else{
								editor.putBoolean("highlightStudents", false);
							}

							editor.putString("positiveNotes", settingsItems[14]);
							editor.putString("negativeNotes", settingsItems[15]);
							
							
							editor.commit();
							}catch(Exception ex){
								
							}	
					}
					else{
						if (settingsVersion[0].equals(settingsVersion9)){
							try{
								editor.putString("defaultAttendanceSymbols", settingsItems[2]);
								editor.putString("defaultAttendanceText", settingsItems[3]);
								editor.putString("advisors", settingsItems[4]);
								editor.putString("attendanceCriteria", settingsItems[7]);
								editor.putString("gradeCriteria", settingsItems[8]);
								String[] tempItems = settingsItems[9].split(",");
								editor.putInt("defaultAttendanceIntValue", 0);
								if (tempItems[1].equals("true")){
									editor.putBoolean("firstNameFirst", true);
								}
								else{
									editor.putBoolean("firstNameFirst", false);
								}
								if (tempItems[2].equals("true")){
									editor.putBoolean("studentNumbers", true);
								}
								else{
									editor.putBoolean("studentNumbers", false);
								}
								if (tempItems[3].equals("true")){
									editor.putBoolean("showPhotos", true);
								}
								else{
									editor.putBoolean("showPhotos", false);
								}
								if (tempItems[4].equals("true")){
									editor.putBoolean("seatsLocked", true);
								}
								else{
									editor.putBoolean("seatsLocked", false);
								}
								editor.putString("standardValues", settingsItems[10]);
								editor.putString("gradeRangeValues", settingsItems[11]);
							

								tempItems = settingsItems[12].split(",");
								if (tempItems[0].equals("true")){
									editor.putBoolean("randomVoiceEnabled", true);
								}else{
									editor.putBoolean("randomVoiceEnabled", false);
								}
								if (tempItems[1].equals("true")){
									editor.putBoolean("callOneTime", true);
								}else{
									editor.putBoolean("callOneTime", false);
								}
								if (tempItems[2].equals("true")){
									editor.putBoolean("speakFirstNameOnly", true);
								}else{
									editor.putBoolean("speakFirstNameOnly", false);
								}
								if (tempItems[3].equals("true")){
									editor.putBoolean("highlightStudents", true);
								}else{
									editor.putBoolean("highlightStudents", false);
								}

								editor.putString("positiveNotes", settingsItems[13]);
								editor.putString("negativeNotes", settingsItems[14]);
								
								
								editor.commit();
								}catch(Exception ex){
									
								}	
						}
						else{
							// Version 8 uses the same line positions as version 9 but stores
							// advisors in an older shape, which saveAdvisors converts into the
							// same editor before commit.
							if (settingsVersion[0].equals(settingsVersion8)){
								try{
									editor.putString("defaultAttendanceSymbols", settingsItems[2]);
									editor.putString("defaultAttendanceText", settingsItems[3]);
									saveAdvisors(settingsItems[4]);
									editor.putString("attendanceCriteria", settingsItems[7]);
									editor.putString("gradeCriteria", settingsItems[8]);
									String[] tempItems = settingsItems[9].split(",");
									editor.putInt("defaultAttendanceIntValue", 0);
									if (tempItems[1].equals("true")){
										editor.putBoolean("firstNameFirst", true);
									}
									else{
										editor.putBoolean("firstNameFirst", false);
									}
									if (tempItems[2].equals("true")){
										editor.putBoolean("studentNumbers", true);
									}
									else{
										editor.putBoolean("studentNumbers", false);
									}
									if (tempItems[3].equals("true")){
										editor.putBoolean("showPhotos", true);
									}
									else{
										editor.putBoolean("showPhotos", false);
									}
									if (tempItems[4].equals("true")){
										editor.putBoolean("seatsLocked", true);
									}
									else{
										editor.putBoolean("seatsLocked", false);
									}
									editor.putString("standardValues", settingsItems[10]);
									editor.putString("gradeRangeValues", settingsItems[11]);
								

									tempItems = settingsItems[12].split(",");
									if (tempItems[0].equals("true")){
										editor.putBoolean("randomVoiceEnabled", true);
									}else{
										editor.putBoolean("randomVoiceEnabled", false);
									}
									if (tempItems[1].equals("true")){
										editor.putBoolean("callOneTime", true);
									}else{
										editor.putBoolean("callOneTime", false);
									}
									if (tempItems[2].equals("true")){
										editor.putBoolean("speakFirstNameOnly", true);
									}else{
										editor.putBoolean("speakFirstNameOnly", false);
									}
									if (tempItems[3].equals("true")){
										editor.putBoolean("highlightStudents", true);
									}else{
										editor.putBoolean("highlightStudents", false);
									}

									editor.putString("positiveNotes", settingsItems[13]);
									editor.putString("negativeNotes", settingsItems[14]);
									
									
									editor.commit();
									}catch(Exception ex){
										
									}	
							}
							else{
								if (settingsVersion[0].equals(settingsVersion7)){
									try{
										editor.putString("defaultAttendanceSymbols", settingsItems[2]);
										editor.putString("defaultAttendanceText", settingsItems[3]);
										saveAdvisors(settingsItems[4]);
										editor.putString("attendanceCriteria", settingsItems[7]);
										editor.putString("gradeCriteria", settingsItems[8]);
										String[] tempItems = settingsItems[9].split(",");
										editor.putInt("defaultAttendanceIntValue", 0);
										if (tempItems[1].equals("true")){
											editor.putBoolean("firstNameFirst", true);
										}
										else{
											editor.putBoolean("firstNameFirst", false);
										}
										if (tempItems[2].equals("true")){
											editor.putBoolean("studentNumbers", true);
										}
										else{
											editor.putBoolean("studentNumbers", false);
										}
										editor.putString("standardValues", settingsItems[10]);
										editor.putString("gradeRangeValues", settingsItems[11]);
									

										tempItems = settingsItems[12].split(",");
										if (tempItems[0].equals("true")){
											editor.putBoolean("randomVoiceEnabled", true);
										}else{
											editor.putBoolean("randomVoiceEnabled", false);
										}
										if (tempItems[1].equals("true")){
											editor.putBoolean("callOneTime", true);
										}else{
											editor.putBoolean("callOneTime", false);
										}
										if (tempItems[2].equals("true")){
											editor.putBoolean("speakFirstNameOnly", true);
										}else{
											editor.putBoolean("speakFirstNameOnly", false);
										}
										if (tempItems[3].equals("true")){
											editor.putBoolean("highlightStudents", true);
										}else{
											editor.putBoolean("highlightStudents", false);
										}

										editor.putString("positiveNotes", settingsItems[13]);
										editor.putString("negativeNotes", settingsItems[14]);
										
										
										editor.commit();
										}catch(Exception ex){
											
										}
								}
								else{
									// Version 6 stops after gradeRangeValues, so the voice flags
									// and both note lists are also left untouched.
									if (settingsVersion[0].equals(settingsVersion6)){
										try{
											editor.putString("defaultAttendanceSymbols", settingsItems[2]);
											editor.putString("defaultAttendanceText", settingsItems[3]);
											saveAdvisors(settingsItems[4]);
											editor.putString("attendanceCriteria", settingsItems[7]);
											editor.putString("gradeCriteria", settingsItems[8]);
											String[] tempItems = settingsItems[9].split(",");
											editor.putInt("defaultAttendanceIntValue", 0);
											if (tempItems[1].equals("true")){
												editor.putBoolean("firstNameFirst", true);
											}
											else{
												editor.putBoolean("firstNameFirst", false);
											}
											if (tempItems[2].equals("true")){
												editor.putBoolean("studentNumbers", true);
											}
											else{
												editor.putBoolean("studentNumbers", false);
											}
											editor.putString("standardValues", settingsItems[10]);
											editor.putString("gradeRangeValues", settingsItems[11]);

											editor.commit();
											}catch(Exception ex){
												
											}												
									}
									else{
										// Reached for any unrecognised header, including an empty
										// first line, whose single split field is the empty
										// string.
										showToast(context, "Not a valid settings file");
									}
								}
							}
						}
					}
				}
			}
		}
		
	}
	
	// Converts an older advisors list into the current format, skipping entries without a name
	public void saveAdvisors(String advisorsNow){
		
		String[] advisorsArray;
		// The result starts with a blank leading field, the same shape as the " , " default that
		// saveSettings writes for an empty list.
		String advisorsString = " ,";
		int numAdvisors;
		String testAdvisor="";
		
		// An input of exactly " , " means no advisors; nothing is queued, and the stored advisors
		// value is kept.
		if (!(advisorsNow.equals(" , "))){
			advisorsArray = advisorsNow.split(",");
			// Old entries are groups of three fields between a leading and a trailing blank field,
			// and integer division drops any leftover fields. For example, " ,A,B,C, " splits into
			// 5 parts, giving (5-2)/3 = 1 entry.
			numAdvisors = (advisorsArray.length - 2) /3;
		
			for (int i=0; i<numAdvisors; i++){
				testAdvisor = advisorsArray[3*i + 1];
				// An entry whose first field is empty is dropped entirely, so " ,,B,C, " produces
				// just " , ".
				if (!(testAdvisor.equals(""))){
					advisorsString = advisorsString + advisorsArray[3*i + 1] + ",";
					advisorsString = advisorsString + advisorsArray[3*i + 2] + ",";
					// Each kept entry gains an empty fourth field, so " ,A,B,C, " becomes "
					// ,A,B,C,, ".
					advisorsString = advisorsString + advisorsArray[3*i + 3] + ",,";
				}				
			}
			advisorsString = advisorsString + " ";

			// The value is only queued here; it is stored when the calling load branch commits.
			editor.putString("advisors", advisorsString);
					
		}
	
	}	
	
	/**
	 * Shows the given text as a long-duration toast through the application context; loadSettings
	 * calls it when a header is not recognised.
	 */
	public void showToast(Context context, String toastText){
		
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context.getApplicationContext(), toastText, duration);
		toast.show();
		
	}
	
	
}
