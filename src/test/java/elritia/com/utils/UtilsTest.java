/*
 * Unit tests that feed DataAnalysis with fixed samples and check its filtered value, extremes and
 * averages, then check plotData's distance from a start value and the entries of a Zip archive.
 * Each DataAnalysis test calls init before adding samples, and the reset tests depend on the order
 * of resetAnalysis, resetFilter and the samples added.
 */
package elritia.com.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import elritia.com.common.plotData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * DataAnalysis's rules, plotData's rectification and Zip's archive.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rrIntervalsPassAMedianOfTheLastSevenSamples() {
        DataAnalysis analysis = new DataAnalysis();
        analysis.init();
        // Each of the first six samples comes back unchanged as the filtered value.
        for (float value : new float[]{800, 900, 700, 1000, 600, 850}) {
            analysis.addRRISample(value);
            assertEquals(Math.round(value), analysis.getLastFiltewredValue());
        }
        // The window 800,900,700,1000,600,850,750 sorts to 600,700,750,800,850,900,1000, whose
        // middle value is 800.
        analysis.addRRISample(750);
        assertEquals(800, analysis.getLastFiltewredValue());
        // The last seven values, 900,700,1000,600,850,750,2000, sort to a middle value of 850; the
        // maximum stays 1000, so the raw 2000 never reaches the RRI extremes.
        analysis.addRRISample(2000);
        assertEquals(850, analysis.getLastFiltewredValue());
        assertEquals(1000, analysis.getMaxRRI(), 0);
        assertEquals(600, analysis.getMinRRI(), 0);
    }

    @Test
    public void aZeroHeartRateIsNoMinimum() {
        DataAnalysis analysis = new DataAnalysis();
        analysis.init();
        // A zero heart rate must not become the minimum: the minimum is 65 after 0, 65 and 80.
        analysis.addHRSample(0);
        analysis.addHRSample(65);
        analysis.addHRSample(80);
        assertEquals(65, analysis.getMinHR(), 0);
        assertEquals(80, analysis.getMaxHR(), 0);
    }

    @Test
    public void resetAnalysisClearsTheStatisticsAndResetFilterTheMedianWindow() {
        DataAnalysis analysis = new DataAnalysis();
        analysis.init();
        for (float value : new float[]{100, 100, 100, 100, 100, 100}) {
            analysis.addHRSample(value);
            analysis.addRRISample(value);
        }
        analysis.resetAnalysis();
        analysis.addHRSample(70);
        analysis.addRRISample(900);
        // resetAnalysis leaves the median window alone: six 100s plus 900 still have a median of
        // 100, and that 100 is also the RRI average that avarageValues returns.
        assertEquals(100, analysis.getLastFiltewredValue());
        assertArrayEquals(new float[]{70, 100}, analysis.avarageValues(), 0);
        assertEquals(70, analysis.getMinHR(), 0);
        assertEquals(1, analysis.getTHB(), 0);

        analysis.resetFilter();
        analysis.addRRISample(900);
        // After resetFilter the window holds only 900, so 900 passes unchanged.
        assertEquals(900, analysis.getLastFiltewredValue());
    }

    @Test
    public void plotDataRectifiesBPMAroundTheStartValue() {
        LinkedList<plotData> queue = new LinkedList<>();
        for (float bpm : new float[]{72, 50}) {
            plotData point = new plotData();
            point.SetData(0, bpm);
            queue.add(point);
        }
        // Each value is its distance from the start value 60: 72 gives 12, 50 gives 10, and 49.5
        // gives 10.5. The queue keeps both points.
        assertArrayEquals(new Object[]{12f, 10f}, new plotData().GetEMGArray(queue, 60));
        assertEquals(2, queue.size());
        assertEquals(10.5, new plotData().GetRectBPM(49.5, 60), 0);
    }

    @Test
    public void zipHoldsEachFileUnderItsName() throws Exception {
        File hr = folder.newFile("hr.csv");
        File rri = folder.newFile("rri.csv");
        Files.writeString(hr.toPath(), "1;70.0\n");
        Files.writeString(rri.toPath(), "1;800.0\n");
        Zip zip = new Zip(new String[]{hr.getPath(), rri.getPath()}, "session.zip");
        zip.setPathZipFile(folder.getRoot().getPath());
        zip.Zip();

        Map<String, String> entries = new HashMap<>();
        // After Zip runs, getPathZipFile must name the archive itself, and each entry must carry
        // the bare file name, not the temporary folder path.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.getPathZipFile()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
                entries.put(entry.getName(), new String(in.readAllBytes()));
        }
        assertEquals(Map.of("hr.csv", "1;70.0\n", "rri.csv", "1;800.0\n"), entries);
    }
}
