/*
 * Stand-in for com.sun.media.protocol.dsound.DataSource, the DirectSound capture device of JMF's Windows
 * performance pack (locator "dsound://"): the all-Java JMF's Java Sound capture does the same work.
 */
package com.sun.media.protocol.dsound;

public class DataSource extends com.sun.media.protocol.javasound.DataSource {
}
