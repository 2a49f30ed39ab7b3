/*
 * Stand-in for the Filament renderer's colour grading, which is not rebuilt here: it keeps its tone
 * mapping.
 */
package com.google.android.filament;

public class ColorGrading {
    private final ToneMapping toneMapping;

    public enum ToneMapping {
        LINEAR
    }

    private ColorGrading(ToneMapping toneMapping) {
        this.toneMapping = toneMapping;
    }

    public static class Builder {
        private ToneMapping toneMapping;

        public Builder toneMapping(ToneMapping toneMapping) {
            this.toneMapping = toneMapping;
            return this;
        }

        public ColorGrading build(Engine engine) {
            return new ColorGrading(toneMapping);
        }
    }
}
