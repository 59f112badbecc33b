package com.aldenix.gpuimage.filter;

/**
 * Maps every colour through a 512x512 lookup image: 64 tiles of 64x64 in an 8x8 grid, the tile
 * chosen by blue, red along x and green along y within the tile. Blue between two tiles is
 * interpolated.
 */
public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
    /**
     * Blue 0.5 gives 31.5, so tiles 31 and 32 are mixed half and half. Tile 31 is row 3, column 7,
     * with its origin at (0.875, 0.375).
     */
    public static final String LOOKUP_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            " \n" +
            "vec2 tileCoordinate(float tile, vec2 color)\n" +
            "{\n" +
            "    float row = floor(tile / 8.0);\n" +
            "    vec2 origin = vec2(tile - row * 8.0, row) * 0.125;\n" +
            "    // half a texel in from each tile edge so neighbours do not bleed in\n" +
            "    return origin + vec2(0.5 / 512.0) + color * (0.125 - 1.0 / 512.0);\n" +
            "}\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float blue = color.b * 63.0;\n" +
            "    vec4 low = texture2D(inputImageTexture2, tileCoordinate(floor(blue), color.rg));\n" +
            "    vec4 high = texture2D(inputImageTexture2, tileCoordinate(ceil(blue), color.rg));\n" +
            "    gl_FragColor = vec4(mix(low.rgb, high.rgb, fract(blue)), color.a);\n" +
            "}";

    public GPUImageLookupFilter() {
        // The second input must be a 512x512 lookup image laid out as the class comment says.
        super(LOOKUP_FRAGMENT_SHADER);
    }
}
