package com.prilavia.lang;

/**
 * The string type in which stats objects hand out raw names and string values (see IStats).
 * Callers that implement IStats supply its content; nothing in this library reads one.
 */
public class XString {
}
