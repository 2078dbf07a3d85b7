package com.zoho.instrument.sql;

import java.net.Socket;

/**
 * The database socket an SQLCall reads and writes through.
 */
public class MeteredSocket extends Socket {
}
