/*
 * Draws a filled GeoPolygon on the map as OpenGL triangles. The constructor hands the outline to
 * MapObject2 and checks that JTS is on the classpath. When buffers are prepared, collectPoints
 * triangulates the polygon on first use, projects each triangle corner to screen space, and
 * prepareBuffers packs those corners into a float buffer. draw then renders that buffer as
 * GL_TRIANGLES in the fill color, which is kept here as floats from 0 to 1. setPolygon clears the
 * cached triangulation so the next buffer update rebuilds it.
 */
package app.geo.core;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolygon;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.triangulate.ConformingDelaunayTriangulationBuilder;

public class PolygonOverlay extends MapObject2 {

	private GeoPolygon polygon;
	private FloatBuffer vertexBuffer;
	private int vertexCount;
	private float red = 0;
	private float green = 0;
	private float blue = 1;
	private float alpha = 1;

	/**
	 * Cached JTS triangles for the current polygon; null means they are rebuilt on the next
	 * collectPoints call.
	 */
	private Geometry triangulation;

	public PolygonOverlay(GeoPolygon polygon) {
		super(GeoConverter.toShape(GeoConverter.toCoordinates(polygon)));
		this.polygon = polygon;

		checkJtsAvailable();
	}

	private void checkJtsAvailable() {
		try {
			Class.forName("org.locationtech.jts.geom.Geometry");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("To use MapCircle or MapPolygon you must add 'org.locationtech.jts:jts-core:1.15.0' " +
					"in your build.gradle file");
		}
	}

	/**
	 * Runs under the same lock as setPolygon, so the triangulation cannot be cleared while it is
	 * being read.
	 */
	private List<PointF> collectPoints(RenderState.Projection projection) {
		synchronized (this) {
			if (triangulation == null)
				triangulate();
			List<PointF> tmp1 = new ArrayList<PointF>();
			for (int i = 0; i < triangulation.getNumGeometries(); i++) {
				Geometry sub = triangulation.getGeometryN(i);

				if (sub.getGeometryType().contentEquals("Polygon")) {
					// Each triangle ring holds four coordinates, with the first repeated at the
					// end, so this loop takes the three distinct corners.
					for (int j = 0; j < sub.getNumPoints() - 1; j++) {
						// -1 because it appears last point is double of first
						Coordinate coordinate = sub.getCoordinates()[j];
						// x holds latitude and y holds longitude, matching the order that
						// triangulate stores them in.
						GeoCoordinate coordinate1 = new GeoCoordinate(coordinate.x, coordinate.y);
						tmp1.add(projection.toScreenF(coordinate1));
					}

				}

			}
			return tmp1;
		}
	}

	private float[] packColor() {
		return new float[] { red, green, blue, alpha };
	}

	private void triangulate() {
		// Close the polygon if the last point is not the first one
		if (!Objects.equals(polygon.getPoint(polygon.getNumberOfPoints() - 1), polygon.getPoint(0))) {
			polygon.add(polygon.getPoint(0));
		}
		try {
			//now use triangulation library
			GeometryFactory gf = new GeometryFactory();
			Coordinate[] all = new Coordinate[polygon.getNumberOfPoints()];
			for (int i = 0; i < polygon.getNumberOfPoints(); ++i) {
				GeoCoordinate c = polygon.getPoint(i);
				all[i] = new Coordinate(c.getLatitude(), c.getLongitude());
			}
			LinearRing shell = gf.createLinearRing(all);
			Polygon poly = gf.createPolygon(shell);
			ConformingDelaunayTriangulationBuilder dtb = new ConformingDelaunayTriangulationBuilder();
			dtb.setSites(poly); //set the coordinates of the polygon, onto the builder
			dtb.setConstraints(poly);

			// keep only the whole triangles that lie inside the polygon
			Geometry triangles = dtb.getTriangles(gf);
			List<Geometry> inside = new ArrayList<Geometry>();
			for (int i = 0; i < triangles.getNumGeometries(); i++) {
				Geometry t = triangles.getGeometryN(i);
				// The conforming Delaunay triangles cover the convex hull, so concave gaps produce
				// triangles outside the shape; a triangle is kept only if its interior point lies
				// inside the polygon.
				if (poly.contains(t.getInteriorPoint()))
					inside.add(t);
			}
			triangulation = gf.createGeometryCollection(inside.toArray(new Geometry[0]));
		}catch (NoClassDefFoundError e){

		}
	}

	/**
	 * Replaces the polygon; it is triangulated again on the next buffer update.
	 */
	public void setPolygon(GeoPolygon polygon) {
		synchronized (this) {
			super.setShape(GeoConverter.toShape(GeoConverter.toCoordinates(polygon)));
			this.polygon = polygon;
			this.triangulation = null;
		}
	}

	@Override
	public void setStrokeWidth(int strokeWidth){
		super.setStrokeWidth(strokeWidth);
	}

	public void setColorBase(int colorBase){
		super.setColor(colorBase);
	}

	@Override
	public int getColor() {
		// Rebuilds ARGB from the float channels with truncation, so alpha 0.5 gives 127, not 128.
		return Color.argb((int) (255 * alpha), (int) (255 * red), (int) (255 * green), (int) (255 * blue));
	}

	@Override
	public int getOpacity() {
		return super.getOpacity();
	}

	/**
	 * Returns the parent's color, which is set through setColorBase and is separate from the fill
	 * color.
	 */
	public int getBaseColor(){
		return super.getColor();
	}

	@Override
	protected void prepareBuffers(RenderState.Projection projection) {
		List<PointF> tmp1 = collectPoints(projection);
		vertexCount = tmp1.size();
		// Each vertex takes 3 floats of 4 bytes each, so 6 vertices (two triangles) need 72 bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect(tmp1.size() * Float.SIZE / 8 * 3);
		bb.order(ByteOrder.nativeOrder());

		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.position(0);

		for (int i = 0; i < tmp1.size(); ++i)
			vertexBuffer.put((float) tmp1.get(i).x).put(projection.getViewHeight() - (float) tmp1.get(i).y).put((float) 0f);
		vertexBuffer.position(0);

		super.prepareBuffers(projection);
	}

	@Override
	public void draw(RenderState rs, float[] mvpMatrix, float viewportInScreenRatioX, float viewportInScreenRatioY) {
		GLES20.glUseProgram(rs.getMarkerProgram());
		GLES20.glEnableVertexAttribArray(rs.markerAttrPosition);
		// 3 coordinates per vertex, 12 bytes stride
		GLES20.glVertexAttribPointer(
				rs.markerAttrPosition, 3,
				GLES20.GL_FLOAT, false,
				12, vertexBuffer);

		GLES20.glUniform4fv(rs.markerUniformColor, 1, packColor(), 0);

		// Apply the projection and view transformation
		GLES20.glUniformMatrix4fv(rs.markerUniformMvp, 1, false, mvpMatrix, 0);

		// Draw the triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

		// Disable vertex array
		GLES20.glDisableVertexAttribArray(rs.markerAttrPosition);

		super.draw(rs, mvpMatrix, viewportInScreenRatioX, viewportInScreenRatioY);
	}

	@Override
	public void setColor(int color) {
		// Only this class's fill channels change here; the parent's color is left untouched.
		red = Color.red(color) / 255f;
		blue = Color.blue(color) / 255f;
		green = Color.green(color) / 255f;
		alpha = Color.alpha(color) / 255f;
	}

}
