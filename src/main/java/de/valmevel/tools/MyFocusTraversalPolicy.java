/*
 * Fixed focus order taken from a component array. Forward and backward moves find the current
 * component by equals and step to its neighbour, wrapping from last to first and back. First,
 * default and initial components are the array's first element and last is its final one, so the
 * array must be non-empty. A component not in the array yields null.
 */
package de.valmevel.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;

public class MyFocusTraversalPolicy extends FocusTraversalPolicy
{

  private Component[] myFocusOrder;

  public MyFocusTraversalPolicy(Component[] aComponent)
  {

    this.myFocusOrder = aComponent;

  }

  /**
   * Linear search by equals; with order [a, b, c], the component after c is a.
   */
  private Component nextFocusableComponent(Component aComponent)
  {

    int i = 0;
    boolean found = false;
    Component next = null;

    while ( (i < this.myFocusOrder.length)
            && (!found) )
    {

      if (this.myFocusOrder[i].equals(aComponent))
      {

        found = true;

      }
      else
      {

        i = i + 1;

      }

    } //end of while

    if (found)
    {

      if (i == this.myFocusOrder.length - 1)
      {

        next = this.myFocusOrder[0];

      }
      else
      {

        next = this.myFocusOrder[i + 1];

      }

    } //end of if

    return next;

  }

  /**
   * Mirrors the forward search, so with order [a, b, c] the component before a is c.
   */
  private Component previousFocusableComponent(Component aComponent)
  {

    int i = 0;
    boolean found = false;
    Component prev = null;

    while ( (i < this.myFocusOrder.length)
            && (!found) )
    {

      if (this.myFocusOrder[i].equals(aComponent))
      {

        found = true;

      }
      else
      {

        i = i + 1;

      }

    } //end of while

    if (found)
    {

      if (i == 0)
      {

        prev = this.myFocusOrder[this.myFocusOrder.length - 1];

      }
      else
      {

        prev = this.myFocusOrder[i - 1];

      }

    } //end of if

    return prev;

  }

  /**
   * focusCycleRoot is ignored, so the same order applies in any container.
   */
  public Component getComponentAfter(Container focusCycleRoot,
                                     Component aComponent)
  {

    return nextFocusableComponent(aComponent);

  }

  public Component getComponentBefore(Container focusCycleRoot,
                                      Component aComponent)
  {

    return previousFocusableComponent(aComponent);

  }

  public Component getDefaultComponent(Container focusCycleRoot)
  {

    return this.myFocusOrder[0];

  }

  public Component getInitialComponent(Window window)
  {

    return this.myFocusOrder[0];

  }

  public Component getFirstComponent(Container focusCycleRoot)
  {

    return this.myFocusOrder[0];

  }

  public Component getLastComponent(Container focusCycleRoot)
  {

    return this.myFocusOrder[this.myFocusOrder.length - 1];

  }

}
