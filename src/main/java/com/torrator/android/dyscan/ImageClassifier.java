/*
 * Abstract base that sets up a TensorFlow Lite classifier. The constructor builds an Interpreter
 * over the given model buffer, reads one label per line from the labels.txt asset and passes them
 * to an optional listener. It also allocates a direct output buffer in native byte order and keeps
 * the result holder. Subclasses get these along with a preallocated pixel array. The constructor
 * throws IOException if the label asset can't be read, so no classifier is created without its
 * labels.
 */
package com.torrator.android.dyscan;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.lite.Interpreter;

/** Holds a TensorFlow Lite interpreter and its labels. */
public abstract class ImageClassifier {
    public Map<Integer, Object> cache = new HashMap<>();

    public int[] pixels = new int[326880];

    // Fields
    public final Interpreter.Options options = new Interpreter.Options();

    /** An instance of the driver class to run model inference with Tensorflow Lite. */
    public Interpreter interpreter;

    public String[] labels;

    public LabelListener labelListener;

    public CameraState resultHolder;

    /** Direct buffer in native byte order */
    public ByteBuffer outputBuffer;

    /**
     * Returns the labels in file order; an empty asset gives an empty array.
     */
    public final String[] loadLabels(Resources resources) throws IOException {
        ArrayList<String> result = new ArrayList<>();
        AssetManager assets = resources.getAssets();
        BufferedReader r = new BufferedReader(new InputStreamReader(assets.open("labels.txt")));
        for (String line; (line = r.readLine()) != null; ) {
            result.add(line);
        }
        r.close();
        return result.toArray(new String[result.size()]);
    }

    public ByteBuffer model;

    public ImageClassifier(
            Context context,
            ByteBuffer model,
            RectMapper rectMapper,
            CameraState resultHolder,
            LabelListener labelListener
    ) throws IOException {
        this.model = model;
        // The options object is passed as it stands when the interpreter is built.
        interpreter = new Interpreter(this.model, options);
        labels = loadLabels(context.getResources());
        this.labelListener = labelListener;
        // A null listener is allowed and simply receives no labels.
        if (labelListener != null)
            labelListener.onLabelsLoaded(labels);
        this.resultHolder = resultHolder;

        // Allocate the output buffer
        outputBuffer = ByteBuffer.allocateDirect(980640);
        // TensorFlow Lite reads and writes direct buffers in native byte order, so the order is
        // set before the buffer is used.
        outputBuffer.order(ByteOrder.nativeOrder());
    }
}
