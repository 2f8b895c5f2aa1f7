// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A baked model part: its cubes (as textured quads, in pixels) and children, posed by offset and rotation.
 * Rendering emits four vertices per face through the pose stack. The fields the mod's access transformer
 * opens (cubes, children, Cube, Polygon, Vertex) are public here.
 */
public final class ModelPart {
	public float x;
	public float y;
	public float z;
	public float xRot;
	public float yRot;
	public float zRot;
	public float xScale = 1.0F;
	public float yScale = 1.0F;
	public float zScale = 1.0F;
	public boolean visible = true;
	public boolean skipDraw;
	public final List<Cube> cubes;
	public final Map<String, ModelPart> children;
	private PartPose initialPose = PartPose.ZERO;

	public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
		this.cubes = cubes;
		this.children = children;
	}

	public void setInitialPose(PartPose pose) {
		this.initialPose = pose;
	}

	public void resetPose() {
		loadPose(initialPose);
	}

	public void loadPose(PartPose pose) {
		x = pose.x;
		y = pose.y;
		z = pose.z;
		xRot = pose.xRot;
		yRot = pose.yRot;
		zRot = pose.zRot;
		xScale = 1.0F;
		yScale = 1.0F;
		zScale = 1.0F;
	}

	public void copyFrom(ModelPart other) {
		xScale = other.xScale;
		yScale = other.yScale;
		zScale = other.zScale;
		xRot = other.xRot;
		yRot = other.yRot;
		zRot = other.zRot;
		x = other.x;
		y = other.y;
		z = other.z;
	}

	public ModelPart getChild(String name) {
		ModelPart part = children.get(name);
		if (part == null) {
			throw new NoSuchElementException("Can't find part " + name);
		}
		return part;
	}

	public void render(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay) {
		render(pose, buffer, packedLight, packedOverlay, -1);
	}

	/** Draws this part and its children; color is ARGB. */
	public void render(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
		if (!visible || cubes.isEmpty() && children.isEmpty()) {
			return;
		}
		pose.pushPose();
		translateAndRotate(pose);
		if (!skipDraw) {
			compile(pose.last(), buffer, packedLight, packedOverlay, color);
		}
		for (ModelPart child : children.values()) {
			child.render(pose, buffer, packedLight, packedOverlay, color);
		}
		pose.popPose();
	}

	public void translateAndRotate(PoseStack pose) {
		pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
		if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
			pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
		}
		if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
			pose.scale(xScale, yScale, zScale);
		}
	}

	private void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
		for (Cube cube : cubes) {
			cube.compile(pose, buffer, packedLight, packedOverlay, color);
		}
	}

	/** A box, its six faces already textured. Positions are in pixels. */
	public static class Cube {
		public final Polygon[] polygons;
		public final float minX;
		public final float minY;
		public final float minZ;
		public final float maxX;
		public final float maxY;
		public final float maxZ;

		/**
		 * This stub always builds all six faces of a cube, whereas the game's Cube constructor
		 * also takes a set of visible faces and builds polygons only for the faces in that set.
		 */
		public Cube(int texU, int texV, float originX, float originY, float originZ, float dimensionX, float dimensionY,
				float dimensionZ, float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
			minX = originX;
			minY = originY;
			minZ = originZ;
			maxX = originX + dimensionX;
			maxY = originY + dimensionY;
			maxZ = originZ + dimensionZ;
			float x0 = originX - growX;
			float y0 = originY - growY;
			float z0 = originZ - growZ;
			float x1 = maxX + growX;
			float y1 = maxY + growY;
			float z1 = maxZ + growZ;
			if (mirror) {
				float swap = x1;
				x1 = x0;
				x0 = swap;
			}
			Vertex a = new Vertex(x0, y0, z0, 0.0F, 0.0F);
			Vertex b = new Vertex(x1, y0, z0, 0.0F, 8.0F);
			Vertex c = new Vertex(x1, y1, z0, 8.0F, 8.0F);
			Vertex d = new Vertex(x0, y1, z0, 8.0F, 0.0F);
			Vertex e = new Vertex(x0, y0, z1, 0.0F, 0.0F);
			Vertex f = new Vertex(x1, y0, z1, 0.0F, 8.0F);
			Vertex g = new Vertex(x1, y1, z1, 8.0F, 8.0F);
			Vertex h = new Vertex(x0, y1, z1, 8.0F, 0.0F);
			float u0 = texU;
			float u1 = texU + dimensionZ;
			float u2 = texU + dimensionZ + dimensionX;
			float u3 = texU + dimensionZ + dimensionX + dimensionX;
			float u4 = texU + dimensionZ + dimensionX + dimensionZ;
			float u5 = texU + dimensionZ + dimensionX + dimensionZ + dimensionX;
			float v0 = texV;
			float v1 = texV + dimensionZ;
			float v2 = texV + dimensionZ + dimensionY;
			polygons = new Polygon[] {
					new Polygon(new Vertex[] {f, e, a, b}, u1, v0, u2, v1, texWidth, texHeight, mirror, 0, -1, 0),
					new Polygon(new Vertex[] {c, d, h, g}, u2, v1, u3, v0, texWidth, texHeight, mirror, 0, 1, 0),
					new Polygon(new Vertex[] {a, e, h, d}, u0, v1, u1, v2, texWidth, texHeight, mirror, -1, 0, 0),
					new Polygon(new Vertex[] {b, a, d, c}, u1, v1, u2, v2, texWidth, texHeight, mirror, 0, 0, -1),
					new Polygon(new Vertex[] {f, b, c, g}, u2, v1, u4, v2, texWidth, texHeight, mirror, 1, 0, 0),
					new Polygon(new Vertex[] {e, f, g, h}, u4, v1, u5, v2, texWidth, texHeight, mirror, 0, 0, 1)
			};
		}

		public void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
			Matrix4f matrix = pose.pose();
			Vector3f normal = new Vector3f();
			Vector3f position = new Vector3f();
			for (Polygon polygon : polygons) {
				pose.transformNormal(polygon.normal.x(), polygon.normal.y(), polygon.normal.z(), normal);
				for (Vertex vertex : polygon.vertices) {
					matrix.transformPosition(vertex.pos.x() / 16.0F, vertex.pos.y() / 16.0F, vertex.pos.z() / 16.0F, position);
					buffer.addVertex(position.x(), position.y(), position.z(), color, vertex.u, vertex.v,
							packedOverlay, packedLight, normal.x(), normal.y(), normal.z());
				}
			}
		}
	}

	public static class Polygon {
		public final Vertex[] vertices;
		public final Vector3f normal;

		public Polygon(Vertex[] vertices, float u1, float v1, float u2, float v2, float texWidth, float texHeight,
				boolean mirror, float nx, float ny, float nz) {
			this.vertices = vertices;
			vertices[0] = vertices[0].remap(u2 / texWidth, v1 / texHeight);
			vertices[1] = vertices[1].remap(u1 / texWidth, v1 / texHeight);
			vertices[2] = vertices[2].remap(u1 / texWidth, v2 / texHeight);
			vertices[3] = vertices[3].remap(u2 / texWidth, v2 / texHeight);
			if (mirror) {
				for (int i = 0, j = vertices.length - 1; i < j; i++, j--) {
					Vertex swap = vertices[i];
					vertices[i] = vertices[j];
					vertices[j] = swap;
				}
			}
			this.normal = new Vector3f(mirror ? -nx : nx, ny, nz);
		}
	}

	public static class Vertex {
		public final Vector3f pos;
		public final float u;
		public final float v;

		public Vertex(float x, float y, float z, float u, float v) {
			this(new Vector3f(x, y, z), u, v);
		}

		public Vertex(Vector3f pos, float u, float v) {
			this.pos = pos;
			this.u = u;
			this.v = v;
		}

		public Vertex remap(float u, float v) {
			return new Vertex(pos, u, v);
		}
	}
}
