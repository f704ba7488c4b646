package com.norvario.core.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * An image the user picked, kept as a file of the app.
 */
public class OCVImage implements Serializable {

    private final String filePath;

    public OCVImage(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OCVImage && Objects.equals(filePath, ((OCVImage) o).filePath);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(filePath);
    }
}
