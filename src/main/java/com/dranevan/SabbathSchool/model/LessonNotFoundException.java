/*
 * An IOException thrown when no resolver can supply a requested lesson file.
 */
package com.dranevan.SabbathSchool.model;

import java.io.IOException;

public class LessonNotFoundException extends IOException {

}
