package com.veldatix.app.api;

/**
 * Marks an activity that hosts a CL web app.
 */
public interface CLInterface {
}
