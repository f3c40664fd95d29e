/*
 * Holds one int, starting at 0, behind a getter and setter pair.
 */
package indi.liji.common.view;

public class TargetObject {    
    private int animatedProperty = 0;   
	public int getAnimatedProperty() {
		return animatedProperty;
	}
	public void setAnimatedProperty(int animatedProperty) {
		this.animatedProperty = animatedProperty;
	}
}
