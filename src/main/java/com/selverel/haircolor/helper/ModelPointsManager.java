/*
 * Supplies the outline dots of the built-in models from a fixed table, and reads the dots of
 * private models from binary files. The built-in points come from the singleton's getModelPoints,
 * which turns a flat x, y row into Vector2D points. parsePrivateModelPoints is static and needs no
 * instance. It reads float pairs until the file ends and returns whatever it read so far.
 */
package com.selverel.haircolor.helper;

import com.selverel.math.Vector2D;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * The dot positions of the default models (model-image pixels, around the hair: the outer edge over
 * the top, then the hairline back), and the reader for the points files of private models.
 */
public class ModelPointsManager {

    /** x, y pairs per entry of HairColorApplication.modelImages. */
    private static final int[][] MODEL_POINTS = {
        // model0.png: 14 points
        {69, 195, 47, 157, 50, 113, 78, 78, 120, 65, 162, 78, 190, 113, 193, 157, 171, 195, 179, 187, 164, 127, 120, 101, 76, 127, 61, 187},
        // model1.png: 17 points
        {78, 246, 46, 204, 38, 149, 56, 96, 96, 65, 144, 65, 184, 96, 202, 149, 194, 204, 162, 246, 150, 245, 178, 191, 165, 129, 120, 101, 75, 129, 62, 191, 90, 245},
        // model2.png: 20 points
        {76, 291, 43, 246, 31, 186, 43, 125, 76, 81, 120, 65, 164, 81, 197, 125, 209, 186, 197, 246, 164, 291, 150, 245, 175, 207, 177, 158, 156, 117, 120, 101, 84, 117, 63, 158, 65, 207, 90, 245},
        // model3.png: 17 points
        {76, 259, 42, 214, 34, 154, 53, 97, 95, 63, 145, 63, 187, 97, 206, 154, 198, 214, 164, 259, 150, 245, 178, 191, 165, 129, 120, 101, 75, 129, 62, 191, 90, 245},
        // model4.png: 14 points
        {67, 187, 43, 151, 46, 109, 75, 75, 120, 63, 165, 75, 194, 109, 197, 151, 173, 187, 179, 178, 162, 124, 120, 101, 78, 124, 61, 178},
    };

    /**
     * Created lazily by getInstance and never replaced; the manager keeps no other state.
     */
    private static ModelPointsManager instance;

    /**
     * synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized ModelPointsManager getInstance() {
        if (instance == null) {
            instance = new ModelPointsManager();
        }
        return instance;
    }

    /**
     * A modelIndex outside 0 to 4 makes the array access throw ArrayIndexOutOfBoundsException.
     */
    public Vector2D[] getModelPoints(int modelIndex) {
        int[] xy = MODEL_POINTS[modelIndex];
        // Each point takes two ints, so model0's row of 28 ints gives 14 points, the first of them
        // (69, 195).
        Vector2D[] points = new Vector2D[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Vector2D(xy[2 * i], xy[2 * i + 1]);
        }
        return points;
    }

    /**
     * Reads a points file as ModelManager writes it: big-endian float x then y per point, no header.
     * A null path or a missing file gives an empty list.
     */
    public static List<Vector2D> parsePrivateModelPoints(String pointsPath) {
        List<Vector2D> points = new ArrayList<Vector2D>();
        // Checking the path first means a bad path gives an empty list and not an exception.
        if (pointsPath == null || !new File(pointsPath).isFile()) {
            return points;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(pointsPath));
            // The loop ends only by exception: an EOFException is the normal end of the file, and
            // any other IOException stops the reading.
            while (true) {
                // x is read first so that an EOF there ends cleanly; a file with an odd number of
                // floats loses its lone last x when the read of y hits EOF.
                float x = in.readFloat();
                points.add(new Vector2D(x, in.readFloat()));
            }
        } catch (EOFException e) {
            // end of the file
        } catch (IOException e) {
            // On a read error the points parsed before the error are still returned.
            e.printStackTrace();
        } finally {
            // closeQuietly also accepts the null left when opening the stream fails.
            IOUtils.closeQuietly(in);
        }
        return points;
    }
}
