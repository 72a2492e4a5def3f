/*
 * Wraps a Spine skeleton and its animation state so game code can position, scale, rotate, skin
 * and animate one character through a single object. Constructors build the skeleton from skeleton
 * data, cache the "root" and "rotation" bones, and create an animation state whose track 0 carries
 * every animation this class plays. Each frame the state is advanced by a delta, applied to the
 * skeleton, and the world transform is recomputed before drawing. render and the three-argument
 * draw do all three steps, while update and the no-argument draw split them.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.cat.Game;
import com.fenlavex.interfaces.SpineListener;

import java.util.Iterator;

public class SpineObject extends BaseClass {
	Skeleton skel;
	public Bone rootBone, rotationBone;
	private AnimationState state;
	private SpineListener listener;
	private float size;

	

	/**
	 * A null skin keeps the skeleton's default skin.
	 */
	public SpineObject(final Game g, final SkeletonData data, float x, float y, String animation, float mixDuration, String skin) {
		super(g);
		skel = new Skeleton(data);
		skel.setPosition(x, y);
		setupBones();
		AnimationStateData stateData = new AnimationStateData(data);

		// A mixDuration of 0 or less leaves the default mix unchanged.
		if(mixDuration > 0) stateData.setDefaultMix(mixDuration);
		state = new AnimationState(stateData);
		// A null animation leaves track 0 empty, so active() is false until an animation is set.
		if(animation != null) {state.setAnimation(0, animation, true);}
		setSkin(skin);



	}
	public SpineObject(final Game g, final SkeletonData data, String animation, float mixDuration, String skin) {
		super(g);
		skel = new Skeleton(data);
		setupBones();
		AnimationStateData stateData = new AnimationStateData(data);

		if(mixDuration > 0) stateData.setDefaultMix(mixDuration);
		state = new AnimationState(stateData);
		if(animation != null)state.setAnimation(0, animation, true);
		
		setSkin(skin);
		
		
	}
	
	/**
	 * Uses the default mix and starts no animation.
	 */
	public SpineObject(final Game g, final SkeletonData data) {
		super(g);
		skel = new Skeleton(data);
		
		setupBones();
		
		AnimationStateData stateData = new AnimationStateData(data);
		
		state = new AnimationState(stateData);
	}
	
	public SpineObject(final Game g, final SkeletonData data, String animation) {
		super(g);
		skel = new Skeleton(data);
		
		setupBones();
		
		AnimationStateData stateData = new AnimationStateData(data);
		state = new AnimationState(stateData);
		state.setAnimation(0, animation, true);
	}
	
	/**
	 * Replaces the skeleton and re-finds the bones but keeps the existing animation state, which
	 * then applies its tracks to the new skeleton on the next draw.
	 */
	public void setData(final SkeletonData data) {
		skel = new Skeleton(data);
		setupBones();
		
	}
	
	/**
	 * findBone returns null when no bone has that name, and the rotation, size and scale methods
	 * below need these bones to exist.
	 */
	private void setupBones() {
		rootBone = skel.findBone("root");
		rotationBone = skel.findBone("rotation");
	}
	
	public void setSkin(final String skin) {
		if(skin != null) {
			skel.setSkin(skin);
			// Resetting slots to the setup pose makes the new skin's attachments visible.
			skel.setSlotsToSetupPose();
		}
	}
	
	public void clearAnimations() {
		skel.setToSetupPose();
		state.clearTracks();
	}
	
	public void setListener(final SpineListener listener) {
		this.listener = listener;

		// Clearing first keeps a single forwarding adapter however often this is called.
		state.clearListeners();
		state.addListener(new AnimationState.AnimationStateAdapter() {
			public void event (AnimationState.TrackEntry entry, Event event) {
				// Only user events are forwarded, by name; start, end and complete callbacks keep
				// the adapter's empty bodies.
				SpineObject.this.listener.onEvent(event.getData().getName());
			}
		});
	}

	public Skeleton getSkel() {
		return skel;
	}
	
	/**
	 * Linear search by animation name; an unknown name returns 0.
	 */
	public float getAnimationDuration(String anim) {
		Iterator<Animation> animations = skel.getData().getAnimations().iterator();
		while(animations.hasNext()) {
			Animation animation = animations.next();
			if(animation.getName().equals(anim))
				return animation.getDuration();
		}
		return 0;

	}

	
	/**
	 * Scales the root bone on both axes, so 0.5 halves the skeleton; getSize reads the root bone's
	 * X scale back.
	 */
	public void setSize(float size) {
		this.size = size;
		rootBone.setScale(size);
	}
	
	public float getSize() {
		return rootBone.getScaleX();
	}
	
	public void setX(float x) {
		skel.setX(x);
	}
	
	public void setY(float y) {
		skel.setY(y);
	}
	
	public float getX() {
		return skel.getX();
	}
	
	public float getY() {
		return skel.getY();
	}
	
	public void setPosition(float x, float y) {
		skel.setPosition(x, y);
	}
	
	public void setFlipX(boolean flip) {
		if(skel.getFlipX() != flip)
			skel.setFlipX(flip);
	}
	
	public boolean getFlipX() {
		return skel.getFlipX();
	}
	
	public void setAnimation(String anim, boolean loop) {
		// Returns early when the same animation is already on track 0, so calling this every frame
		// does not restart it.
		if(active() && state.getCurrent(0).getAnimation().getName().equals(anim)) 
			return;
		oneShot(state.setAnimation(0, anim, loop), loop);
	}

	// In spine-libgdx 3.5 a finished entry stays on its track unless trackEnd is set; callers wait
	// for a one-shot animation to leave the track, as it did in 3.4.
	private void oneShot(AnimationState.TrackEntry e, boolean loop) {
		if (!loop) e.setTrackEnd(e.getAnimationEnd());
	}
	
	public boolean active() {
		return state != null && state.getCurrent(0) != null;
	}
	
	/**
	 * An empty track counts as complete.
	 */
	public boolean isComplete() {
		return !active() || state.getCurrent(0).isComplete();
	}
	
	public boolean isAnimationActive(String anim) {
		try {
			// Any exception during the lookup yields false.
			return (state.getCurrent(0) != null && state.getCurrent(0).getAnimation() != null && state.getCurrent(0).getAnimation().getName().equals(anim));

		}catch(Exception e) {}
		return false;

	}
	
	public void addAnimation(String anim, boolean loop) {
		// Queued on track 0 with delay 0, so it follows the current entry.
		oneShot(state.addAnimation(0, anim, loop, 0), loop);
	}
	
	public void update(float delta) {
		state.update(delta);
	}
	
	public void draw() {
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);

	}

	public void render(float delta) {
		state.update(delta);

		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
	}
	
	public void draw(SpriteBatch b, PolygonSpriteBatch pb, float delta) {
		// The SpriteBatch must already be begun on entry; it is ended so only the
		// PolygonSpriteBatch draws the mesh, then begun again so the caller can keep drawing.
		b.end();
		
		pb.begin();
		state.update(delta);
		state.apply(skel);
		skel.updateWorldTransform() ;
		g.meshRenderer.draw(pb, skel);
		pb.end();		
		
		b.begin();
	}
	
	public void setRotation(float rotation) {
		rootBone.setRotation(rotation);
	}

	/**
	 * Bone names other than "root" and "rotation" are ignored.
	 */
	public void setRotation(float rotation, String bone) {
		if(bone.equals("root"))
			setRotation(rotation);
		else if(bone.equals("rotation"))
			rotationBone.setRotation(rotation);
	}
	
	public float getRotation() {
		return rootBone.getRotation();
	}

	public float getRotation(String bone) {
		if(bone.equals("root"))
			return rootBone.getRotation();
		else if(bone.equals("rotation"))
			return rotationBone.getRotation();
		return 0;
	}
	
	public void setAttachment(String slot, String attachment) {
		skel.findSlot(slot).setAttachment(skel.getAttachment(slot, attachment));
		
	}
	
	public void setSlotColor(String slot, float[] color) {
		// Components are given in the range 0 to 255 and scaled to 0 to 1 with alpha fixed at 1,
		// so {255, 128, 0} becomes (1, about 0.502, 0, 1).
		skel.findSlot(slot).getColor().set(color[0]/255, color[1]/255, color[2]/255, 1);
	}
	
	public void setSlotColor(String slot, Color color) {
		skel.findSlot(slot).getColor().set(color);
	}
	
	
}
