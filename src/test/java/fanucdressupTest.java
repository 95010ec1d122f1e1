/*
 * Runs fanucdressup end to end in JUnit: each test writes a program listing and a property file
 * into a temporary folder, calls main with their paths, and checks the text that main writes back
 * into the program file. The activity helper builds the per-position property lines that the
 * positions test places inside task blocks. The formatValue test instead calls formatValue
 * directly on an instance built from one empty file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program through main() on temporary files, as a user runs it, and reads the rewritten
 * program file.
 */
public class fanucdressupTest
{
	/**
	 * TemporaryFolder gives each test a fresh folder and removes it afterwards, so files never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * main rewrites the program file in place, so reading nrl after the call returns the generated
	 * output, not the input.
	 */
	private String run(String program, String properties) throws Exception
	{
		File nrl = folder.newFile();
		File props = folder.newFile();
		Files.write(nrl.toPath(), program.getBytes(StandardCharsets.UTF_8));
		Files.write(props.toPath(), properties.getBytes(StandardCharsets.UTF_8));
		// Arguments are in order: program file first, then properties file.
		fanucdressup.main(new String[] {nrl.getPath(), props.getPath()});
		return new String(Files.readAllBytes(nrl.toPath()), StandardCharsets.UTF_8);
	}

	// One activity's property lines; frame, tool, config, turn numbers and position are left out when config is null.
	private String activity(String reg, String comment, String type, String frame, String tool, String config, String position)
	{
		String s = "DNBRobotMotionActivity.ActivityName:Move" + reg + "\n"
			+ "DNBRobotMotionActivity@PosType:P\n"
			+ "DNBRobotMotionActivity@PosReg:" + reg + "\n";
		if (comment != null){
			s = s + "DNBRobotMotionActivity@Pos Comment:" + comment + "\n";
		}
		s = s + "DNBRobotMotionActivity.TargetType:" + type + "\n";
		// With config null, the activity has no position data; activity 3 in the positions test
		// relies on this to produce an error block.
		if (config != null){
			s = s + "ObjectFrameProfile.ProfileName:UFRAME_NUM = " + frame + "\n"
				+ "ToolProfile.ProfileName:UTOOL_NUM = " + tool + "\n"
				+ "DNBRobotMotionActivity.ConfigName:" + config + "\n"
				+ "DNBRobotMotionActivity.TurnNumber1:0\n"
				+ "DNBRobotMotionActivity.TurnNumber4:0\n"
				+ "DNBRobotMotionActivity.TurnNumber6:0\n"
				+ position + "\n";
		}
		return s;
	}

	@Test
	public void programListing() throws Exception
	{
		String out = run(
			"START TASK:Weld.1\nJ P[1] 100% FINE\n\nC P[2]\n  P[3] 500mm/sec FINE\nJ P[4] 50% CNT100\nEND TASK:Weld.1\n"
			+ "START TASK:B\nL P[1] 100mm/sec FINE\nEND TASK:B\n",
			"ResourceParameter.FileExtension:tp\nResourceParameter.SysvarOutput:false\n"
			+ "START TASK:Weld.1\nEND TASK:Weld.1\n"
			+ "START TASK:B\nDNBRobotTask.Header:/ATTR\nDNBRobotTask.Header:TCD:  STACK_SIZE        = 0,\n"
			+ "DNBRobotTask.Header:/APPL\nEND TASK:B\n");
		assertTrue(out.startsWith("VERSION INFO START\n"));
		// Task name Weld.1 loses its dot, giving program Weld1 and file Weld1.tp, whose extension
		// comes from FileExtension.
		assertTrue(out.contains("\nVERSION INFO END\nDATA FILE START Weld1.tp\n/PROG Weld1\n/ATTR\n"));
		// With no AuxJoint line, only group 1 is set.
		assertTrue(out.contains("\nDEFAULT_GROUP   = 1,*,*,*,*;\n"));
		// The blank line is dropped and numbering continues; the indented continuation line P[3]
		// gets no number, only padding.
		assertTrue(out.contains("\n/APPL\n/MN\n   1:J P[1] 100% FINE\n   2:C P[2]\n       P[3] 500mm/sec FINE\n   3:J P[4] 50% CNT100\n/POS\n"));
		// Task B's Header lines are copied verbatim between /ATTR and /APPL.
		assertTrue(out.contains("\nDATA FILE START B.tp\n/PROG B\n/ATTR\nTCD:  STACK_SIZE        = 0,\n/APPL\n/MN\n   1:L P[1] 100mm/sec FINE\n/POS\n/END\nDATA FILE END\n"));
		// A missing program file must make main throw UncheckedIOException rather than return
		// normally.
		try {
			fanucdressup.main(new String[] {new File(folder.getRoot(), "missing").getPath(), folder.newFile().getPath()});
			fail("a missing program file must not end as success");
		} catch (UncheckedIOException expected) {
		}
	}

	@Test
	public void positions() throws Exception
	{
		String out = run(
			"START TASK:A\nJ P[1] 100% FINE\nJ P[2] 100% FINE\nJ P[3] 100% FINE\nEND TASK:A\n"
			+ "START TASK:B\nJ P[1] 100% FINE\nEND TASK:B\n",
			"AuxJoint.8:Joint8,Rotational,EndOfArmTooling\nResourceParameter.SysvarOutput:false\n"
			+ "START TASK:A\n"
			+ activity("1", "Home", "cartesian", "0", "1", "NUT", "DNBRobotMotionActivity.CartesianPosition:0.1 0.2 0.3 0 90.123456 -180")
			+ activity("2", "Via", "joint", "0", "1", "NUT", "DNBRobotMotionActivity.JointPosition:10 20 30 0 -45 5 0.5 90")
			+ activity("3", "", "cartesian", null, null, null, null)
			+ "END TASK:A\nSTART TASK:B\n"
			+ activity("1", null, "cartesian", "1", "10", "FUT", "DNBRobotMotionActivity.CartesianPosition:0.7 0.8 0.9 0 0 0")
			+ "END TASK:B\n");
		// The AuxJoint.8 line turns on group 2, so the second slot becomes 1.
		assertTrue(out.contains("\nDEFAULT_GROUP   = 1,1,*,*,*;\n"));
		// Cartesian 0.1 becomes X = 100.0 mm, and 90.123456 is cut to 90.123. Joint values 0.5 and
		// 90, past the sixth, go to GP2 as 500.0 mm and 90.0 deg. Activity 3, with an empty
		// comment, yields the error block.
		assertTrue(out.contains("\n/POS\nP[1 : \"Home\"] {\n   GP1:\n  UF : 0, UT : 1,           CONFIG : 'N U T,  0, 0, 0',\n"
			+ "  X = 100.0  mm,  Y = 200.0  mm,  Z = 300.0  mm,\n  W = 0.0  deg,  P = 90.123  deg,  R = -180.0  deg\n};\n"
			+ "P[2 : \"Via\"] {\n   GP1:\n  UF : 0, UT : 1,           CONFIG : 'N U T,  0, 0, 0',\n"
			+ "  J1 = 10.0  deg,  J2 = 20.0  deg,  J3 = 30.0  deg,\n  J4 = 0.0  deg,  J5 = -45.0  deg,  J6 = 5.0  deg,\n"
			+ "   GP2:\n  UF : 0, UT : 1,\n  J1= 500.0 mm,  J2= 90.0 deg\n};\n"
			+ "ERROR INFO START\nERROR DOWNLOADING POSITION INDEX: 3 COMMENT: \nERROR INFO END\n/END\n"));
		assertTrue(out.contains("\n/PROG B\n"));
		// An activity with no comment prints as P[1] without a quoted name.
		assertTrue(out.contains("\n/POS\nP[1] {\n   GP1:\n  UF : 1, UT : 10,           CONFIG : 'F U T,  0, 0, 0',\n"
			+ "  X = 700.0  mm,  Y = 800.0  mm,  Z = 900.0  mm,\n  W = 0.0  deg,  P = 0.0  deg,  R = 0.0  deg\n};\n/END\nDATA FILE END\n"));
	}

	@Test
	public void framesAndTools() throws Exception
	{
		// Frame 1 at 1 0.5 0.25 becomes X 1000.0, Y 500.0, Z 250.0 under $MNUFRAME [1,1]; tool Z
		// 0.2345678 becomes 234.567.
		String profiles = "ObjectFrameProfile.ProfileName:UFRAME_NUM = 1\nObjectFrameProfile.CartesianPosition:1 0.5 0.25 0 0 90\n"
			+ "ToolProfile.ProfileName:UTOOL_NUM = 2\nToolProfile.ToolType:Stationary\nToolProfile.CartesianPosition:0 0 0.2345678 0 0 0\n"
			+ "START TASK:A\nEND TASK:A\n";
		String out = run("START TASK:A\nEND TASK:A\n", profiles);
		// Without SysvarOutput:false, sysvarsoutput.ls is appended after the last program.
		assertTrue(out.endsWith("\n/END\nDATA FILE END\nDATA FILE START sysvarsoutput.ls\n"
			+ "[*SYSTEM*] $MNUFRAME  Storage: CMOS  Access: RW  : ARRAY[1,9] OF POSITION =\n"
			+ "[1,1]    Group: 1   Config: F R U T, 0, 0, 0\nX:   1000.0    Y:   500.0    Z:   250.0\nW:   0.0    P:   0.0    R:   90.0\n"
			+ "[*SYSTEM*] $MNUTOOL  Storage: CMOS  Access: RW  : ARRAY[1,9] OF POSITION =\n"
			+ "[1,2:Stationary]    Group: 1   Config: F R U T, 0, 0, 0\nX:   0.0    Y:   0.0    Z:   234.567\nW:   0.0    P:   0.0    R:   0.0\n"
			+ "DATA FILE END\n"));
		out = run("START TASK:A\nEND TASK:A\n", "ResourceParameter.SysvarOutput:false\n" + profiles);
		assertFalse(out.contains("sysvarsoutput"));
		assertTrue(out.endsWith("\n/END\nDATA FILE END\n"));
	}

	@Test
	public void formatValueCutsToThreeDecimals() throws Exception
	{
		File empty = folder.newFile();
		// One empty file serves as both program and properties, since only formatValue is
		// exercised.
		fanucdressup prog = new fanucdressup(empty.getPath(), empty.getPath());
		// Values are cut, not rounded: 12.34567 gives 12.345, not 12.346.
		assertEquals("12.345", prog.formatValue("12.34567", false));
		assertEquals("1.5", prog.formatValue("1.5", false));
		assertEquals("5.0", prog.formatValue("5", false));
		// The true flag multiplies by 1000: 0.25 becomes 250.0.
		assertEquals("250.0", prog.formatValue("0.25", true));
		// 0.0000005 times 1000 is 0.0005, which cuts to 0.000 and keeps three zeros, unlike 5,
		// which gives 5.0.
		assertEquals("0.000", prog.formatValue("0.0000005", true));
	}
}
