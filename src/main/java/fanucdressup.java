/*
 * Rewrites a program text file using a second file of name:value property lines. The constructor
 * loads both files, reads settings such as the program name, file extension, axis groups and
 * auxiliary joint types, then reopens the program file for writing. It writes a version block, and
 * then, for each "START TASK:<name>" line, a header (WriteHeader), a numbered instruction listing
 * (WriteProgram) and a position block (WritePositions). WriteSysvars can add a block of user
 * frames and tools at the end. The writers share m_ProgramName as the current task filter, so the
 * constructor sets it before each call.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.ArrayList;

public class fanucdressup
{
	/**
	 * Does all the work at construction time. nrlname is read first and then overwritten with the
	 * output; v5name is only read. An IOException from any step is rethrown as
	 * UncheckedIOException.
	 */
	public fanucdressup(String nrlname, String v5name)
	{
		// Slots 0 to 5 stand for auxiliary joints 7 to 12, so AuxJoint.N and the seventh and later
		// JointPosition values use index N-7.
		m_auxTrans = new boolean[6]; 
		m_auxGroup = new int[6];
		// Group numbers are kept as text because the properties file supplies text; they are
		// parsed with Integer.parseInt only when an auxiliary joint's type picks one.
		m_toolGroup = new String("2");
		m_railGroup = new String("1");
		m_workGroup = new String("2");
		// On by default; a SysvarOutput value other than "true" (any case) turns it off, and
		// nothing turns it back on.
		m_sysvarsoutput = true;
		//Initialize auxilary Group numbers default =2
		for (int i=0;i<6;i++){
			m_auxType[i] = "Translational";
			m_auxGroup[i] = 2;
			m_auxTrans[i] = true;
		}
		// Becomes true when any JointPosition line has more than six values; WriteHeader then
		// declares a second default group.
		m_auxAxesgroup = false;
		// Used only if the properties have no DNBRobotTask.Name line and no START TASK line sets a
		// name.
		m_ProgramName = new String("TPETASK");
		m_FileExtension = new String("ls");
	   
		try
		{
			// Both readers are opened before either file is read.
			BufferedReader nrl_inputStream = new BufferedReader(new InputStreamReader(new FileInputStream(nrlname),"UTF-8"));
	      BufferedReader v5_inputStream = new BufferedReader(new InputStreamReader(new FileInputStream(v5name),"UTF-8"));
	      String l = nrl_inputStream.readLine();
	      int index = 0;
	      // Empty lines are dropped, so m_NRLProgram holds only non-empty lines, in file order;
	      // add(index, l) with a rising index appends.
	      while (l != null) {
	      	if (l.equals("")){
	      		l = nrl_inputStream.readLine();
	      		continue;
	      	}
	      	m_NRLProgram.add(index, l);
	      	++index;
	      	l = nrl_inputStream.readLine();
	      }
	      nrl_inputStream.close();
       
	      // Empty property lines are dropped. Every other line is stored, even one that is not a
	      // valid pair, so later scans see it.
	      l = v5_inputStream.readLine();
	      index = 0;
	      while(l != null){
	      	if (l.equals("")){
	      		l = v5_inputStream.readLine();
	      		continue;
	      	}
				m_V5Properties.add(index, l);
				// A value may itself contain colons, so the parts after the name are joined again
				// with ":". For example "A:b:c" gives name "A" and value "b:c". "A:" splits to one
				// part and is stored without being parsed.
				String[] nvpair = l.split(":");
				if (nvpair.length >= 2){
					//Normal Name-Value pair
		         String v = "";
		         for (int i = 1; i < nvpair.length; ++i){
		           	v = v+nvpair[i];
		            if (i < nvpair.length - 1){
		               v = v+":";
		            }
		       	}
		       	// check if it is aux axes group
		       	if (nvpair[0].equals("DNBRobotMotionActivity.JointPosition")){
		       		// Values are counted by splitting on single spaces; seven or more count as an
		       		// auxiliary group.
		       		String[] vars = v.split(" ");
		       		if (vars.length>6){
		       			m_auxAxesgroup = true;
		       		}
		       	}
		       	// Dots are removed so the name matches task names from START TASK lines, which get
		       	// the same treatment; "Task.1" becomes "Task1".
		       	if(nvpair[0].equals("DNBRobotTask.Name")){
		            m_ProgramName = v;
						m_ProgramName = doRemove(m_ProgramName,"\\.");	
		        }
		        if(nvpair[0].equals("ResourceParameter.FileExtension")){
		            m_FileExtension = v;
		        }
		        if(nvpair[0].equals("ResourceParameter.Toolgroup")){
		            m_toolGroup = v;
		        }
		        if(nvpair[0].equals("ResourceParameter.Railgroup")){
		            m_railGroup = v;
		        }
		        if(nvpair[0].equals("ResourceParameter.Workgroup")){
		            m_workGroup = v;
		        }
		        // Any value other than "true" disables the system-variable block.
		        if(nvpair[0].equals("ResourceParameter.SysvarOutput")){
		        	if(v.equalsIgnoreCase("true") != true){
		            m_sysvarsoutput = false;
		          }
		        }    
		        // The joint number is the text after the dot; a non-numeric suffix throws
		        // NumberFormatException out of the constructor.
		        if(nvpair[0].startsWith("AuxJoint.")){
		        	int i = nvpair[0].indexOf('.');
		        	int num = 7;
		        	if (i > 0){
		        	   num = Integer.parseInt(nvpair[0].substring(i+1));
		        	}
		        	// Only rotational joints numbered 7 or more change from the defaults.
		        	// "Rotational" must not be at position 0 of the value. The type is the text
		        	// after the last comma, so a value ending in ",RailTrackGantry" sets type
		        	// RailTrackGantry and the rail group number. The group strings are read now,
		        	// so Toolgroup, Railgroup and Workgroup lines only affect AuxJoint lines that
		        	// come after them.
		        	if ((v.indexOf("Rotational")>0)&&(num>6)){
		        		m_auxTrans[num-7] = false;
		        		int ii = v.lastIndexOf(',');
		        		if (ii > 0){
		        			m_auxType[num-7]=v.substring(ii+1);
		        		}
		        		if (m_auxType[num-7].equals("EndOfArmTooling")){
		        			m_auxGroup[num-7]=Integer.parseInt(m_toolGroup);
		        		}
		        		if (m_auxType[num-7].equals("RailTrackGantry")){
		        			m_auxGroup[num-7]=Integer.parseInt(m_railGroup);
		        		}	
		        		if (m_auxType[num-7].equals("WorkpiecePositioner")){
		        			m_auxGroup[num-7]=Integer.parseInt(m_workGroup);
		        		}		        	
		        	}
		        }
					
				}
				// index counts stored lines, including those that are not pairs.
				++index;
				l = v5_inputStream.readLine();				
	      }
	      // Both inputs are now fully in memory. Opening nrlname next with append false truncates
	      // it, so the whole output is rebuilt from the two lists.
	      v5_inputStream.close();
			
			// Get Output file
	    	BufferedWriter outputStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(nrlname,false),"UTF-8"));
			
			String taskNameFromV5 = "";
	    	// The version block appears once, before any task output.
	    	WriteVersion(outputStream);
			// Only START TASK lines are acted on here; WriteProgram writes the instruction lines
			// of each task.
			for (int i = 0; i < m_NRLProgram.size(); ++i){
				index = 0;
	         String task = (String)m_NRLProgram.get(i);
	         
           if (task.startsWith("START TASK:")){
           	String [] str = task.split(":");
            // A name containing ':' or an empty name does not give exactly two parts, so that task
            // is skipped entirely.
            if (str.length == 2){
		         task = str[1];	
            	// Overrides any name taken from the properties. WriteHeader, WriteProgram and
            	// WritePositions all filter on this value.
            	m_ProgramName = task;	
						m_ProgramName = doRemove(m_ProgramName,"\\.");	
						
						index = 0;
						// Cleared for each task so one task's header lines do not carry into the
						// next.
						m_NRLHeader.clear();
						// Collect the DNBRobotTask.Header lines of the properties task with the
						// same name. All the text after the first colon is kept.
						for (int ii = 0; ii < m_V5Properties.size();++ii){
							
               				String v5Task = (String)m_V5Properties.get(ii);
               				if (v5Task.startsWith("START TASK:")){
               					String [] strV5 = v5Task.split(":");
               					if (strV5.length == 2){
               						v5Task = strV5[1];
               						v5Task = doRemove(v5Task,"\\.");	
               						taskNameFromV5 = v5Task;
               					}
               				}
               				else{
               					// taskNameFromV5 is the last START TASK name seen in the
               					// properties, so only lines inside the matching task's section are
               					// considered.
               					if (taskNameFromV5.equals(m_ProgramName)){
               						
               					
               						String [] strName = v5Task.split(":");
               				      if (strName.length >= 2){	
               				      	// Keeps everything after the first colon, so
               				      	// "DNBRobotTask.Header:/ATTR" adds "/ATTR".
               				      	String v = v5Task.substring(v5Task.indexOf(":")+1);
               				      	if(strName[0].equals("DNBRobotTask.Header")){
               				      		m_NRLHeader.add(index,v);
					            				++index;
							        	}
							        }
							    }   				
							}      	
						}
		        // Each task becomes its own DATA FILE START ... DATA FILE END block, written in
		        // the order header, program, positions.
		        WriteHeader(outputStream);
		      		
		      		WriteProgram(outputStream);
		      		WritePositions(outputStream);
	            	}
	        }
	        else if (task.startsWith("END TASK:")){
	        }  
			}
			// Written once after all task blocks, not once per task.
			if (m_sysvarsoutput == true){
				WriteSysvars(outputStream);
			}
			outputStream.close();
		}
		catch(IOException ex)
      {
         throw new UncheckedIOException(ex);
      }
	}
	/**
	 * args[0] is the program file to rewrite and args[1] is the properties file.
	 */
	public static void main(String args[]) throws NumberFormatException {
		String nrlname = args[0];
		String v5name = args[1];
		new fanucdressup(nrlname,v5name);
	}
	/**
	 * Writes the fixed four-line version block that opens the output.
	 */
	public void WriteVersion(BufferedWriter  outputStream)
	{
		try
		{
		  	outputStream.write("VERSION INFO START\n");
		  	outputStream.write("DELMIA CORP. NRL TEACH FANUC DRESSUP DOWNLOADER VERSION 5 RELEASE 18 SP6\n");
		  	outputStream.write("COPYRIGHT DELMIA CORP. 1986-2006, ALL RIGHTS RESERVED\n");
			outputStream.write("VERSION INFO END\n");
		}
      catch(IOException ex){
         throw new UncheckedIOException(ex);}
	}
	
	/**
	 * Starts a data file named from m_ProgramName and m_FileExtension. If the properties gave
	 * header lines for this task, they are written verbatim in place of the default attribute
	 * block.
	 */
	public void WriteHeader(BufferedWriter outputStream)
	{
		try
		{
		    outputStream.write("DATA FILE START " + m_ProgramName + "." + m_FileExtension + "\n");
			outputStream.write("/PROG " + m_ProgramName + "\n");
			// The default block ends with "/APPL"; when custom header lines are used, they must
			// supply any such section themselves.
			if(m_NRLHeader.size() > 0){
				for (int i = 0; i < m_NRLHeader.size(); ++i){
		         String header = (String)m_NRLHeader.get(i);	
		         outputStream.write(header + "\n");       
				}
			}else{
				outputStream.write("/ATTR\n");			   
		   	outputStream.write("OWNER           = MNEDITOR;\n");			   
		   	outputStream.write("COMMENT         = \"DELMIA OFFLINE PROGRAM -  Resource Id \";\n");			   
		   	outputStream.write("PROG_SIZE       = 0;\n");			   
		   	outputStream.write("CREATE          = DATE 06- 03- 17 TIME  06:56:30;\n");			   
		   	outputStream.write("MODIFIED        = DATE 06- 03- 17 TIME  06:56:30;\n");			   
		   	outputStream.write("FILE_NAME       = ;\n");			   
		   	outputStream.write("VERSION         = 0;\n");			   
		   	outputStream.write("LINE_COUNT      = 0;\n");			   
		   	outputStream.write("MEMORY_SIZE     = 0;\n");			   
		   	outputStream.write("PROTECT         = READ_WRITE;\n");			   
		   	outputStream.write("TCD:  STACK_SIZE        = 0,\n");			   
		   	outputStream.write("      TASK_PRIORITY     = 50,\n");			   
		   	outputStream.write("     TIME_SLICE        = 0,\n");			   
		   	outputStream.write("     BUSY_LAMP_OFF     = 0,\n");			   
		   	outputStream.write("     ABORT_REQUEST     = 0,\n");			   
		   	outputStream.write("     PAUSE_REQUEST     = 0;\n");
		   	// "1,1,*,*,*" puts a second motion group in use whenever any joint position had
		   	// auxiliary values.
		   	if (m_auxAxesgroup == true){			   
		   		outputStream.write("DEFAULT_GROUP   = 1,1,*,*,*;\n");			   
		   	}
		   	else{
				outputStream.write("DEFAULT_GROUP   = 1,*,*,*,*;\n");	
		   	}		   
		   	outputStream.write("CONTROL_CODE    = 00000000 00000000;\n");			   
        	outputStream.write("/APPL\n");			   
			}
		}
      catch(IOException ex){
         throw new UncheckedIOException(ex);}
	}
	
	/**
	 * Writes the "/MN" section with the lines of the task named m_ProgramName, each prefixed by a
	 * right-aligned line number.
	 */
	public void WriteProgram(BufferedWriter outputStream)
	{
		try
		{
			outputStream.write("/MN\n");
				
	      String taskName = "";
		    int ic = 0;
			// set after a circular move line: the next line continues it and gets no line number
			int continuation = 0;
         	// Scans the whole program and uses taskName to track which task each line belongs to.
         	// Lines of other tasks, and START and END lines, are not written.
         	for (int i1 = 0; i1 < m_NRLProgram.size(); ++i1){
              		
               String task = (String)m_NRLProgram.get(i1);
               if (task.startsWith("START TASK:")){
		               	String [] str = task.split(":");
		               	if (str.length == 2){
		               		task = str[1];
		               		task = doRemove(task,"\\.");	
		               		taskName = task;
		               	}
               }
               else if ((!task.startsWith("END TASK:")) && taskName.equals(m_ProgramName)){
               	// A line that continues a circular move keeps the previous number. For "L P[1]",
               	// "C P[2] ...", "P[3] ...", "L P[4]": ic goes 1, 2, stays 2 (that line is written
               	// unnumbered), then 3.
               	ic = ic +1 - continuation; 
               	// Pads to four characters: 7 gives "   7", 42 gives "  42", 123 gives " 123", and
               	// 1000 or more gets no padding.
               	String icline = "   "+String.valueOf(ic);
               	if (ic > 9 ) {
               		icline = "  "+String.valueOf(ic);
               	}	
               	if (ic > 99 ) {
               		icline = " "+String.valueOf(ic);
               	}  
               	if (ic > 999 ) {
               		icline = String.valueOf(ic);
               	}       
			        String nrlstr = (String)m_NRLProgram.get(i1);
			        if (continuation == 1){
			        	// Continuation lines get five spaces in place of the four-character number
			        	// and the colon.
			        	outputStream.write("     "+nrlstr+"\n");
			        }
			        else{
			        	outputStream.write(icline+":"+nrlstr+"\n");
			        }
			        continuation = 0;
			        // A circular move starting "C P[" or "C PR[" is followed by one continuation
			        // line.
			        if (nrlstr.startsWith("C P[") || nrlstr.startsWith("C PR[")){
			        	continuation = 1;
			        }
               }          
			}
		}
      catch(IOException ex){
         throw new UncheckedIOException(ex);}
	}
	
	/**
	 * Writes the "/POS" section for the task named m_ProgramName in two passes. The first pass
	 * records the position type of each register number. The second writes one block per register
	 * of type "P", as Cartesian or joint data, or an error block when fields are missing.
	 */
	public void WritePositions(BufferedWriter outputStream)
	{
		try
		{
			outputStream.write("/POS\n");
		  	String taskNameV5 = "";
		  	String positionRegister = "";
		  	String positionType = "";
		  	String positionComment = "";
		 	String userToolProfile = "";
		  	String userFrameProfile = "";
		 	String configurationName = "";
		 	String turnNumber1 = "";
		 	String turnNumber4 = "";
		 	String turnNumber6 = "";
		 	String xPosition = "";
		 	String yPosition = "";
		 	String zPosition = "";
		 	String wPosition = "";
		 	String pPosition = "";
		 	String rPosition = "";
		 	String[] aux = {"", "", "", "", "", ""};
		 	String[] joints = {"", "", "", "", "", ""};
		 	String targetType = "";
		    String value = "";
		    
		    String tagName = "";
		  	String activityName = "DNBRobotMotionActivity.ActivityName";
		   	String tNumber1 = "DNBRobotMotionActivity.TurnNumber1:";
		   	String tNumber4 = "DNBRobotMotionActivity.TurnNumber4:";
		   	String tNumber5 = "DNBRobotMotionActivity.TurnNumber5:";
		   	String tNumber6 = "DNBRobotMotionActivity.TurnNumber6:";
		   	String cName = "DNBRobotMotionActivity.ConfigName:";
		   	String toolProfile = "ToolProfile.ProfileName:";
		   	String frameProfile = "ObjectFrameProfile.ProfileName:";
		   	String cartesianPosition = "DNBRobotMotionActivity.CartesianPosition:";
		   	String jointPosition = "DNBRobotMotionActivity.JointPosition:";
		   	String posReg = "DNBRobotMotionActivity@PosReg:";
		   	String posType = "DNBRobotMotionActivity@PosType:";
		   	String posComment = "DNBRobotMotionActivity@Pos Comment:";
		   	String tagNM = "DNBRobotMotionActivity.TagName:";
		   	String ttype = "DNBRobotMotionActivity.TargetType:";
		   	
		   	// Slot n holds the position type recorded for register n, so register numbers must be
		   	// 0 to 9999; a larger or non-numeric PosReg value makes set or parseInt throw.
		   	ArrayList PosTypeArray = new ArrayList(1);
			for (int i = 0; i < 10000; ++i){
				PosTypeArray.add(i,"");
			}   	
		   	
		   	taskNameV5 = "";
		   	
			for (int i = 0; i < m_V5Properties.size(); ++i){
				
               String v5Task = (String)m_V5Properties.get(i);
               // A line without a colon leaves value as it was for the previous line.
               if (v5Task.indexOf(":") >= 0){
               	value = v5Task.substring(v5Task.indexOf(":")+1);
               }
               
		       if (v5Task.startsWith("START TASK:")){
					taskNameV5 = doRemove(value,"\\.");  		
		       }else if (v5Task.startsWith(activityName) && taskNameV5.equals(m_ProgramName)){
        			positionRegister = "";
        			positionType = "";
		  			String savePosType = "";
        			userToolProfile = "";
		  			userFrameProfile = "";
                    ++i;
                    while(i < m_V5Properties.size()){
                    	v5Task = (String)m_V5Properties.get(i);
                    	if (v5Task.startsWith(activityName)) break;
               			if (v5Task.indexOf(":") >= 0){
               				value = v5Task.substring(v5Task.indexOf(":")+1);
               			}
              			
              			// A task change inside an activity's lines updates taskNameV5, so the next
              			// activity is tested against the right task.
              			if (v5Task.startsWith("START TASK:")){
						    taskNameV5 = doRemove(value,"\\.");              			
	                    }
              			else if (v5Task.startsWith(posType)){
              				savePosType = value;
              			}
              			else if (v5Task.startsWith(posReg)){
              				positionRegister = value;
              				// PosType must come before PosReg within an activity for its type to
              				// be recorded. "PR" types are never recorded, so those registers get
              				// no block. For example, PosType "P" then PosReg "5" sets slot 5 to
              				// "P".
              				if (savePosType.startsWith("PR") == false){
              					PosTypeArray.set(Integer.parseInt(positionRegister),savePosType);
		        				positionType = "";
		        				savePosType = "";
		        				userToolProfile = "";
		  						userFrameProfile = "";
              				}
              			}                        
                  	++i;
              		}
                    --i;
                }     
		  	}
		  	positionRegister = "";
		  	positionType = "";
		  	userToolProfile = "";
		  	userFrameProfile = "";
			taskNameV5 = ""; 	
			int wIdx;	
			// Second pass, once per register number recorded with type "P": rescan the activities
			// of the task being written and write the one carrying that register. Registers come
			// out in ascending number order, not in program order.
			for (wIdx = 0;wIdx < PosTypeArray.size();++wIdx){
				positionType = (String)PosTypeArray.get(wIdx);
				// Registers are matched as text, so a PosReg of "05" does not match slot 5.
				String posi = String.valueOf(wIdx);		
				if (positionType.equals("P") == false) {continue;}
		        for (int i = 0; i < m_V5Properties.size(); ++i){
			   		String v5Task = (String)m_V5Properties.get(i);
               		if (v5Task.indexOf(":") >= 0){
               			value = v5Task.substring(v5Task.indexOf(":")+1);
               		}
               
					if (v5Task.startsWith("START TASK:")){
						taskNameV5 = doRemove(value,"\\.");
					}else if (v5Task.startsWith(activityName) && taskNameV5.equals(m_ProgramName)){
						// Every field is cleared at the start of an activity, so values never leak
						// from one activity into the next.
						positionRegister = "";
		        		positionType = "";
		        		positionComment = "";
						userToolProfile = "";
		  				userFrameProfile = "";
		  				
		  				configurationName = "";
		  				turnNumber1 = "";
		  				turnNumber4 = "";
		  				turnNumber6 = "";
		  				xPosition = "";
		  				yPosition = "";
		  				zPosition = "";
		  				wPosition = "";
		  				pPosition = "";
		  				rPosition = "";
		  				aux[0] = "";aux[1] = "";aux[2] = "";aux[3] = "";aux[4] = "";aux[5] = "";
		  				joints[0] = "";joints[1] = "";joints[2] = "";joints[3] = "";joints[4] = "";joints[5] = "";
		  				tagName = "";
		  				targetType = "";
				  		// Set only for the activity that carries the register being written; the
				  		// fields of other activities are collected and then discarded.
				  		boolean procInstruction = false;
                    	++i;
                    	while(i < m_V5Properties.size()){
                    		v5Task = (String)m_V5Properties.get(i);
                    		if (v5Task.startsWith(activityName)) break;
               				if (v5Task.indexOf(":") >= 0){
               					value = v5Task.substring(v5Task.indexOf(":")+1);
               				}
 			             	
			             	if (v5Task.startsWith("START TASK:")){
								taskNameV5 = doRemove(value,"\\.");
			             	}
			             	if(v5Task.startsWith(tagNM)){
								tagName = value;			             		
			             	}
			             	if (v5Task.startsWith(posReg)){
			             		positionRegister = value;
			             		// This uses the PosType seen earlier in the same activity, since
			             		// positionType was cleared at the activity start.
			             		if ((positionRegister.equals(posi)&&(positionType.equals("P")))){	            		
				             		procInstruction = true;
				             		// a register is written only once
				             		posi = "DONE";
	             				}
	             			}
			             	if (v5Task.startsWith(posType)){
			             		positionType = value;
			             	}
			             	if (v5Task.startsWith(posComment)){
			             		positionComment = value;
			             	}
			             	if (v5Task.startsWith(tNumber1)){
			             		turnNumber1 = value;
			             	}
			             	if (v5Task.startsWith(tNumber4)){
			             		turnNumber4 = value;
			             	}
			             	if (v5Task.startsWith(tNumber6)){
			             		turnNumber6 = value;
			             	}
				            // Configuration letters are spaced out, so "NUT" becomes "N U T". A
				            // length other than 1 to 3 leaves it empty, which fails the checks
				            // below and leads to an error block.
				            if (v5Task.startsWith(cName)){          
			                 	if (value.length() == 1){
			                     	configurationName = value;   
			                 	}
			                 	if (value.length() == 2){
			                 	  	configurationName = value.substring(0,1) + " " + value.substring(1,2);
			                 	}
			                 	if (value.length() == 3){
			                 	  	configurationName = value.substring(0,1) +" "+ value.substring(1,2) + " " + value.substring(2,3);
			                 	}
			             	}
				             
							if (v5Task.startsWith(toolProfile)){
						 		// Takes the number after the prefix: "UTOOL_NUM = 3" gives "3"
						 		// and "UTOOL_NUM = 10" gives "10". Any other form falls back to tool 1.
						 		if (value.startsWith("UTOOL_NUM = ")){
						 			userToolProfile = value.substring(12).trim();
						 		}else{
						 			userToolProfile = "1";
						 		}
			             	}                       
			             	// "UFRAME_NUM = " is 13 characters long, so the frame number is the
			             	// text after it; any other form gives frame 0.
			             	if (v5Task.startsWith(frameProfile)){
                            	if (value.startsWith("UFRAME_NUM = ")){
						 			userFrameProfile = value.substring(13).trim();
						 		}
						 		else{
						 			userFrameProfile = "0";
						 		}
			             	}         
							// Needs exactly six values. X, Y and Z are multiplied by 1000 and W, P
							// and R are kept as they are; any other count leaves all six fields
							// empty.
							if (v5Task.startsWith(cartesianPosition)){
								String[] cart = value.split(" ");
								if (cart.length == 6){
									xPosition = formatValue(cart[0], true);
									yPosition = formatValue(cart[1], true);
									zPosition = formatValue(cart[2], true);
									wPosition = formatValue(cart[3], false);
									pPosition = formatValue(cart[4], false);
									rPosition = formatValue(cart[5], false);
								}
			             	}    
			             	// Needs at least six values. Values 7 to 12 fill aux[0] to aux[5], and
			             	// translational joints are scaled by 1000 first, so 0.25 becomes
			             	// "250.0".
			             	if (v5Task.startsWith(jointPosition)){
			             		String[] jnt = value.split(" ");
			             		for (int j = 0; j < 6; ++j){
			             			joints[j] = formatValue(jnt[j], false);
			             		}
								for (int j = 6; j < jnt.length; ++j){
									if (m_auxTrans[j-6] == true){
										double d = Double.parseDouble(jnt[j])*1000;
										jnt[j] = String.valueOf(d);
									}
									aux[j-6] = formatValue(jnt[j], false);
			             		}
			             	}
			             	if (v5Task.startsWith(ttype)){
			             		targetType = value;
			             	}			             			             				             			             	
		           			++i;
		           		}
		           		--i;
		           		// A Cartesian block needs every Cartesian field, a target type other than
		           		// "joint" and a tag not starting with "PR[". Otherwise a joint block needs
		           		// all six joints and target type "joint". If neither applies, an error
		           		// block is written unless the tag starts with "PR[".
		           		if (procInstruction == true){
		           			if ((positionRegister.equals("")==false) && (userFrameProfile.equals("")==false) && (userToolProfile.equals("")==false) && (configurationName.equals("")==false) && (turnNumber1.equals("")==false) && (turnNumber4.equals("")==false) && (turnNumber6.equals("")==false) && (xPosition.equals("")==false) && (yPosition.equals("")==false) && (zPosition.equals("")==false) && (wPosition.equals("")==false) && (pPosition.equals("")==false) && (rPosition.equals("")==false) && (targetType.equals("joint")==false) && (tagName.startsWith("PR[")==false)){                                           	         
						   		if (positionComment.equals("")==false) {
						   			outputStream.write("P["+positionRegister+" : \""+ positionComment+"\"] {\n");
						   		}
		                		else {
		                			outputStream.write("P["+positionRegister+"] {\n");
		                		}
		                		outputStream.write("   GP1:\n");
		                		outputStream.write("  UF : "+userFrameProfile +", UT : "+ userToolProfile +",           CONFIG : '"+ configurationName + ",  "+turnNumber1 +", "+turnNumber4 +", "+turnNumber6 +"',\n"); 
		             			outputStream.write("  X = "+xPosition +"  mm,  Y = "+yPosition +"  mm,  Z = "+zPosition +"  mm,"+"\n");
		             			
		             			// When auxiliary values follow, the R line ends with a comma,
		             			// since a GP2 group comes next.
		             			if (aux[0].equals("") == false){
		             				outputStream.write("  W = "+wPosition +"  deg,  P = "+pPosition +"  deg,  R = "+rPosition +"  deg,"+"\n");
		             			}
		             			else{
		             				outputStream.write("  W = "+wPosition +"  deg,  P = "+pPosition +"  deg,  R = "+rPosition +"  deg"+"\n");
		             			}
		             			
		             			// Writes auxiliary joints 1 to 3 of group 2, opening the group
		             			// before the first. Units are mm or deg per m_auxTrans. Joints are
		             			// separated by commas and a newline ends the list at the first
		             			// empty slot. For example, a translational 250.0 and a rotational
		             			// 90.0 give "  J1= 250.0 mm,  J2= 90.0 deg".
		             			for (int y = 0; y < 3; ++y){
		             				if (aux[y].equals("") == false){
			             			   	String ix = String.valueOf(y+1);
			             				if (y == 0){
			             					outputStream.write("   GP2:\n");
	                		            	outputStream.write("  UF : "+userFrameProfile +", UT : "+ userToolProfile +","+"\n");              
	                		         	}
	                		         	
	                		            if (m_auxTrans[y] == true){
		             					  outputStream.write("  J"+ix+"= "+ aux[y] + " mm");
		             			        }
		             			   		else{
		             			      	  outputStream.write("  J"+ix+"= "+ aux[y] + " deg");
		             					}
			             			  	if (aux[y+1].equals("") == true){
			             			    	outputStream.write("\n");
			             			    	break;
			             			   	}
			             				else{
			             					outputStream.write(",");
			             				   	
			             				}
			             				// With a fourth value present, the third joint ends with a
			             				// comma and a newline, and the list continues below.
			             				if (y == 2) {
			             					outputStream.write("\n");
			             				}
		             				}
		             			}
		             			// Joints 4 to 6 are written only when the first auxiliary value
		             			// exists. y == 5 is tested before aux[y+1], so aux[6] is never
		             			// read.
		             			for (int y = 3; y < 6; ++y){
	                		    	if (aux[y].equals("") == false && aux[0].equals("")==false){
	             			   			String ix = String.valueOf(y+1);
	                		          	if (m_auxTrans[y] == true){
		             					  outputStream.write("  J"+ix+"= "+ aux[y] + " mm");
		             			   		}
		             			   		else{
		             			      		outputStream.write("  J"+ix+"= "+ aux[y] + " deg");
		             				   	}
			             				if ((y == 5) || (aux[y+1].equals("") == true)){
			             			   	 	outputStream.write("\n");
			             			    	break;
			             			  	}
			             				else{
			             					outputStream.write(",");
			             				   	
			             				}
		             			   	}
		          				}
								outputStream.write("};\n");
							}      
		           			else{
		           				// The joint form writes the six robot joints in degrees in place
		           				// of X to R, with the same UF, UT and CONFIG line and auxiliary
		           				// layout.
		           				if ((positionRegister.equals("")==false) && (userFrameProfile.equals("")==false) && (userToolProfile.equals("")==false) && (configurationName.equals("")==false) && (turnNumber1.equals("")==false) && (turnNumber4.equals("")==false) && (turnNumber6.equals("")==false) && (joints[0].equals("")==false)&& (joints[1].equals("")==false) && (joints[2].equals("")==false) && (joints[3].equals("")==false)&& (joints[4].equals("")==false) && (joints[5].equals("")==false) && (targetType.equals("joint")==true)){                                           	         
		           					if (positionComment.equals("")==false) {
		           						outputStream.write("P["+positionRegister+" : \""+ positionComment+"\"] {\n");
		           					}
		                     		else {
		                     			outputStream.write("P["+positionRegister+"] {\n");
		                     		}
		                     		outputStream.write("   GP1:\n");
		                     		outputStream.write("  UF : "+userFrameProfile +", UT : "+ userToolProfile +",           CONFIG : '"+ configurationName + ",  "+turnNumber1  +", "+turnNumber4 +", "+turnNumber6 +"',\n"); 
		          					outputStream.write("  J1 = "+joints[0] +"  deg,  J2 = "+joints[1] +"  deg,  J3 = "+joints[2] +"  deg,"+"\n");
		          					if (aux[0].equals("") == false){
		             					outputStream.write("  J4 = "+joints[3] +"  deg,  J5 = "+joints[4] +"  deg,  J6 = "+joints[5] +"  deg,"+"\n");
		          					}
		          					else{
		             					outputStream.write("  J4 = "+joints[3] +"  deg,  J5 = "+joints[4] +"  deg,  J6 = "+joints[5] +"  deg"+"\n");
		          					}
			             			// Same auxiliary layout as the Cartesian branch.
			             			for (int y = 0; y < 3; ++y){
		             					if (aux[y].equals("") == false){
			             			   		String ix = String.valueOf(y+1);
					             			if (y == 0){
		             							outputStream.write("   GP2:\n");
	                		        			outputStream.write("  UF : "+userFrameProfile +", UT : "+ userToolProfile +","+"\n");              
	                		         		}
			             			   		if (m_auxTrans[y] == true){
		             					  		outputStream.write("  J"+ix+"= "+ aux[y] + " mm");
		             			   			}
		             			   			else{
		             			      			outputStream.write("  J"+ix+"= "+ aux[y] + " deg");
		             				  		}
			             						if (aux[y+1].equals("") == true){
			             			   		 	outputStream.write("\n");
			             			    		break;
			             			   		}
				             				else{
				             					outputStream.write(",");
				             					if (y == 2) {
				             						outputStream.write("\n");

				             					}
				             				}	
				             			}
				             	    }
			             			for (int y = 3; y < 6; ++y){
		             					if (aux[y].equals("") == false && aux[0].equals("")==false){
				             			   	String ix = String.valueOf(y+1);
				             			   	if (m_auxTrans[y] == true){
		             					  		outputStream.write("  J"+ix+"= "+ aux[y] + " mm");
		             			   			}
		             			   			else{
		             			      			outputStream.write("  J"+ix+"= "+ aux[y] + " deg");
		             				  		}
			             			   		if ((y == 5) || (aux[y+1].equals("") == true)){
			             			  			outputStream.write("\n");
			             			    		break;
			             			   		}
				             				else{
				             					outputStream.write(",");
				             				}
				             			}
				             	    }
									outputStream.write("};\n");
								}
								else{
									// A position with a PR tag that is incomplete is skipped
									// silently; any other incomplete position leaves a marked
									// error block naming its register and comment.
									if (tagName.startsWith("PR[")==false){
									outputStream.write("ERROR INFO START\n");
									String s = "ERROR DOWNLOADING POSITION INDEX: "+positionRegister+" COMMENT: "+positionComment;
									outputStream.write(s+"\n");
									outputStream.write("ERROR INFO END\n");
									}
								}        
							}
						}
					}
				}
			}
			// Closes the "DATA FILE START" block opened in WriteHeader.
			outputStream.write("/END\n");
		    outputStream.write("DATA FILE END\n");
		}
      catch(IOException ex){
         throw new UncheckedIOException(ex);}
	}

	/**
	 * Splits on the regular expression delim and joins the pieces, which removes every match.
	 * Callers pass "\\." so that only literal dots go: "My.Task.1" becomes "MyTask1". A bare "."
	 * would match every character.
	 */
	public String doRemove(String str, String delim){
		String strval = "";
	    String[] strarray = str.split(delim);
	    
	    for(int i = 0;i < strarray.length;++i){
	    	strval = strval + strarray[i];
	    }
	    return strval;
	}
	
	/**
	 * Collects user frame and tool positions from the properties and writes them as one separate
	 * data file block. Frames use slots 0 to 11 and are written from slot 0; tools use slots 1 to
	 * 11. Only slots with six position values are written.
	 */
	public void WriteSysvars(BufferedWriter outputStream)
	{
		try
		{
			outputStream.write("DATA FILE START sysvarsoutput.ls\n");
			String frameProfilePosition = "ObjectFrameProfile.CartesianPosition";
			String frameProfileNum = "ObjectFrameProfile.ProfileName";
			String toolProfilePosition = "ToolProfile.CartesianPosition";
			String toolProfileNum = "ToolProfile.ProfileName";
			String toolProfileType = "ToolProfile.ToolType";
			
			String xPosition = "";
		 	String yPosition = "";
		 	String zPosition = "";
		 	String wPosition = "";
		 	String pPosition = "";
		 	String rPosition = "";
		 	
		 	String toolProfilePositionstr = "";
		 	String frameProfilePositionstr = "";
		 	String tn = "";
		 	String value = "";
			
			ArrayList toolProfileNumArray = new ArrayList(1);
			for (int i = 0; i < 12; ++i){
				toolProfileNumArray.add(i,"");
			}
			ArrayList toolTypeArray = new ArrayList(1);
			for (int i = 0; i < 12; ++i){
				// Each tool type defaults to "OnRobot" and is shown in the tool label.
				toolTypeArray.add(i,"OnRobot");
			}
			
			ArrayList frameProfileNumArray = new ArrayList(1);
			for (int i = 0; i < 12; ++i){
				frameProfileNumArray.add(i,"");
			}
			
			
			// Shared by tool and frame lines: each CartesianPosition line goes with the most
			// recent ProfileName line of either kind, and is then reset to -1.
			int lastProfileNum = -1;
			
			for (int i = 0; i < m_V5Properties.size();++i){
				
               String v5Task = (String)m_V5Properties.get(i);
               if (v5Task.indexOf(":") >= 0){
            	   value = v5Task.substring(v5Task.indexOf(":")+1);
               }
               if (v5Task.startsWith(toolProfileNum)){
            	   // "UTOOL_NUM = 3" splits into "UTOOL_NUM " and " 3", giving slot 3. A value
            	   // without exactly one "=" gives -1, so the position that follows is ignored.
            	   // The number must be 0 to 11, or set throws.
            	   String [] str = value.split("=");
                   if (str.length == 2){
                	   tn = str[1].trim();
                       lastProfileNum = Integer.parseInt(tn);
                   }
                   else
                	   lastProfileNum = -1;
               }

               if (v5Task.startsWith(frameProfileNum)){
            	   String [] str = value.split("=");
                   if (str.length == 2){
                	   tn = str[1].trim();
                       lastProfileNum = Integer.parseInt(tn);
                   }
                   else
                	   lastProfileNum = -1;
               }
               
              if (v5Task.startsWith(toolProfilePosition)){
            	  if(lastProfileNum >= 0){
            		  toolProfileNumArray.set(lastProfileNum,value);
            		  lastProfileNum = -1;
            	  }
              }
              // The tool type is recorded only if it comes before the tool's CartesianPosition
              // line, because that line resets lastProfileNum.
              if (v5Task.startsWith(toolProfileType)){
                	  if(lastProfileNum >= 0){
                		  toolTypeArray.set(lastProfileNum,value);
                	  }
              }
              if (v5Task.startsWith(frameProfilePosition)){
            	  if(lastProfileNum >= 0){
            		  frameProfileNumArray.set(lastProfileNum,value);
            		  lastProfileNum = -1;
            	  }
              }                       
			}
			
			// Dump user frames
			outputStream.write("[*SYSTEM*] $MNUFRAME  Storage: CMOS  Access: RW  : ARRAY[1,9] OF POSITION =\n");
			// Only frame slots whose stored text splits into six values are written; lengths get
			// the ×1000 scaling.
			for (int i = 0; i < frameProfileNumArray.size();++i){
			   frameProfilePositionstr = (String)frameProfileNumArray.get(i);
			   
			   String[] strName = frameProfilePositionstr.split(" ");
				if (strName.length == 6){
					xPosition = formatValue(strName[0],true);
					yPosition = formatValue(strName[1],true);
					zPosition = formatValue(strName[2],true);
					wPosition = formatValue(strName[3],false);
			   		pPosition = formatValue(strName[4],false);
				   	rPosition = formatValue(strName[5],false);
				   	outputStream.write("[1,"+i+"]    Group: 1   Config: F R U T, 0, 0, 0\n");
					outputStream.write("X:   "+xPosition+"    Y:   "+yPosition+"    Z:   "+zPosition+"\n");
					outputStream.write("W:   "+wPosition+"    P:   "+pPosition+"    R:   "+rPosition+"\n");
				}								
			}	
			// Dump tool profiles
			outputStream.write("[*SYSTEM*] $MNUTOOL  Storage: CMOS  Access: RW  : ARRAY[1,9] OF POSITION =\n");
			// Starts at 1, so a tool stored in slot 0 is never written.
			for (int i = 1; i < toolProfileNumArray.size();++i){
			   toolProfilePositionstr = (String)toolProfileNumArray.get(i);
			   
			   String[] strName = toolProfilePositionstr.split(" ");
				if (strName.length == 6){
					xPosition = formatValue(strName[0],true);
					yPosition = formatValue(strName[1],true);
					zPosition = formatValue(strName[2],true);
					wPosition = formatValue(strName[3],false);
			   		pPosition = formatValue(strName[4],false);
				   	rPosition = formatValue(strName[5],false);
				   	outputStream.write("[1,"+i+":"+toolTypeArray.get(i)+"]    Group: 1   Config: F R U T, 0, 0, 0\n");
					outputStream.write("X:   "+xPosition+"    Y:   "+yPosition+"    Z:   "+zPosition+"\n");
					outputStream.write("W:   "+wPosition+"    P:   "+pPosition+"    R:   "+rPosition+"\n");
				}				
			}								
												
			outputStream.write("DATA FILE END\n");						
			}
      catch(IOException ex){
         throw new UncheckedIOException(ex);
      }
	}
	/**
	 * Formats a number with at most three decimal places, truncated rather than rounded. With
	 * convert2mm the number is multiplied by 1000 first: "0.5" gives "500.0". "1.23456" gives
	 * "1.234". "7" gives "7.0". A non-numeric s throws NumberFormatException.
	 */
	public String formatValue(String s, boolean convert2mm){
		String stmp = "";
		if (convert2mm == true){
			double d = Double.parseDouble(s)*1000;
			s = String.valueOf(d);
		}
		// Exponent forms such as "5.0E-4" are written out in full first: "0.00050".
		if (s.toUpperCase().indexOf("E") >= 0){
			s = new BigDecimal(s).toPlainString();
		}
		stmp = s;
		int v = s.indexOf(".");
		if (v >= 0){
			// Values with three or fewer decimals are kept as they are; longer ones are cut to
			// three digits after the dot.
			if (s.length() >= v+4 ){
				stmp = s.substring(0,v) + s.substring(v,v+4);
			}
		}
		else{
			stmp = s + ".0";
		}
		return stmp;
	}
	
	/**
	 * Non-empty lines of the program file, in order, including START TASK and END TASK lines.
	 */
	private ArrayList m_NRLProgram = new ArrayList(1);
	/**
	 * Non-empty lines of the properties file, in order; the writers scan these again and again.
	 */
	private ArrayList m_V5Properties = new ArrayList(1);
	/**
	 * Header lines of the task being written; refilled for each task.
	 */
	private ArrayList m_NRLHeader = new ArrayList(1);
	/**
	 * The current task name with dots removed; each writer outputs only data belonging to this
	 * task.
	 */
	private String m_ProgramName;
	private String m_FileExtension;

	/**
	 * Group numbers as text, parsed when a rotational auxiliary joint's type is End-of-arm
	 * tooling, rail or workpiece positioner.
	 */
	private String m_toolGroup;
	private String m_railGroup;
	private String m_workGroup;
	
	private int[] m_auxGroup;
	/**
	 * True means translational: the value is multiplied by 1000 and labelled mm; false means
	 * rotational, labelled deg.
	 */
	private boolean[] m_auxTrans;

	private boolean m_sysvarsoutput;
	/**
	 * The type text after the last comma of a rotational AuxJoint value; "Translational" by
	 * default.
	 */
	private String[] m_auxType = new String[6]; 
	private boolean m_auxAxesgroup;
	
}
