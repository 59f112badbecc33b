/*
 * Wraps a GLSL program built from vertex and fragment source. init builds it through
 * OpenGlUtils.loadProgram, release deletes it, and the location lookups query that program by
 * name.
 */
package com.aldenix.gpuimage.resource;

import android.opengl.GLES20;

import com.aldenix.gpuimage.util.OpenGlUtils;

public class GPUImageShader implements GPUImageResource {
    /**
     * -1 marks that no program is held; release and bindShader do nothing in that state.
     */
    private static int INVALID_PROGRAM = -1;

    private final String vertexShader;
    private final String fragmentShader;
    private int glProgId;

    public GPUImageShader(final String vertexShader,
                          final String fragmentShader) {
        glProgId = INVALID_PROGRAM;

        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void init() {
        // Needs a current GL context; the id returned by the loader is stored as it comes.
        glProgId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    public void release()
    {
        if (glProgId != INVALID_PROGRAM) {
            GLES20.glDeleteProgram(glProgId);
            glProgId = INVALID_PROGRAM;
        }
    }

    public int getProgramId()
    {
        return glProgId;
    }

    public void bindShader()
    {
        if (glProgId != INVALID_PROGRAM)
            GLES20.glUseProgram(glProgId);
    }

    public int getUniformLocation(String uniformVar)
    {
        // GL returns -1 when the name is not an active uniform of the program.
        return GLES20.glGetUniformLocation(glProgId, uniformVar);
    }

    public int getAttribLocation(String attribVar)
    {
        return GLES20.glGetAttribLocation(glProgId, attribVar);
    }
}
