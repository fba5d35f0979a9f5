/*
 * A plain Vector of objects; the constructor ignores its size argument.
 */
package uz.samarqand.abr.wiringscanner;

import java.util.Vector;

public class SampleBuffer extends Vector<Object>{

	SampleBuffer(int size) {
	}
}
