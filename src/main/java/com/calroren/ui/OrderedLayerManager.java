/*
 * LayerManager that keeps a Vector in the same order as its layers, so it can report a layer's
 * index and compare two layers' positions. Every change goes to both the superclass and the Vector
 * at the same index, under this object's lock.
 */
package com.calroren.ui;

import java.util.Vector;

import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;

public class OrderedLayerManager extends LayerManager {
	private Vector layers = new Vector();

	public synchronized void append(Layer layer) {
		super.append(layer);
		layers.addElement(layer);
	}

	public synchronized int indexOf(Layer layer) {
		return layers.indexOf(layer);
	}

	public synchronized void insert(Layer layer, int index) {
		super.insert(layer, index);
		layers.insertElementAt(layer, index);
	}

	public synchronized void insertAfter(Layer layer1, Layer layer2) {
		// If layer2 is absent, indexOf gives -1, so the insert goes to index 0.
		int index = layers.indexOf(layer2);
		index = index + 1;
		if (index < 0) {
			index = 0;
		}
		super.insert(layer1, index);
		layers.insertElementAt(layer1, index);
	}

	public synchronized void insertBefore(Layer layer1, Layer layer2) {
		int index = layers.indexOf(layer2);
		if (index < 0) {
			index = 0;
		}
		super.insert(layer1, index);
		layers.insertElementAt(layer1, index);
	}

	public synchronized boolean isAbove(Layer layer1, Layer layer2) {
		int index1 = layers.indexOf(layer1);
		int index2 = layers.indexOf(layer2);
		// An absent layer has index -1 and so counts as lower than any present one.
		return index1 > index2;
	}

	public synchronized boolean isBelow(Layer layer1, Layer layer2) {
		int index1 = layers.indexOf(layer1);
		int index2 = layers.indexOf(layer2);
		return index1 < index2;
	}

	public synchronized void moveAfter(Layer layer1, Layer layer2) {
		// Removing first means the target index is read after the shift: [A,B,C] with
		// moveAfter(A,C) gives [B,C,A].
		remove(layer1);
		insertAfter(layer1, layer2);
	}

	public synchronized void moveBefore(Layer layer1, Layer layer2) {
		remove(layer1);
		insertBefore(layer1, layer2);
	}

	public synchronized void remove(Layer layer) {
		super.remove(layer);
		layers.removeElement(layer);
	}
}
