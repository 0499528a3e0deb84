/*
 * Tests TaskPropertyReader.readProperty, which turns a task XML string into a TaskProperty. It
 * returns null for a task without a name and for malformed XML.
 */
package com.lge.ia.manager.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskPropertyReaderTest {
	@Test
	public void readsTaskXml() {
		TaskProperty property = TaskPropertyReader.readProperty("<task>"
				+ "<name>Weather</name><distributed>Yes</distributed><autoexec>no</autoexec>"
				+ "<manager name=\"session\">com.example.Session</manager>"
				+ "<component name=\"view\" type=\"widget\">com.example.Widget</component>"
				+ "<property name=\"interval\">60</property>"
				+ "<handler name=\"ComponentHandler\">com.example.Handler</handler>"
				+ "<handler name=\"Alarm\" type=\"daily\">com.example.Daily</handler>"
				+ "</task>");
		assertEquals("Weather", property.getTaskName());
		// Both class names come from the task name alone: Weather gives com.lge.ia.LIAWeather and
		// com.lge.ia.task.WeatherTask.
		assertEquals("com.lge.ia.LIAWeather", property.getSDKClassName());
		assertEquals("com.lge.ia.task.WeatherTask", property.getTaskClassName());
		assertTrue(property.getDistributed());
		assertFalse(property.getAutoExecution());
		// Each tag, its attribute values and its text form one class-map entry: manager with name
		// session becomes manager.session, and component with view and widget becomes
		// component.view.widget.
		assertEquals("com.example.Session", property.getClassMap("manager.session"));
		assertEquals("com.example.Widget", property.getClassMap("component.view.widget"));
		assertEquals("60", property.getClassMap("property.interval"));
		// A handler named ComponentHandler with no type is stored under
		// DEFAULT_COMPONENT_HANDLER_KEY, while a handler with a type gets the key
		// handler.name.type.
		assertEquals("com.example.Handler", property.getClassMap(TaskPropertyReader.DEFAULT_COMPONENT_HANDLER_KEY));
		assertEquals("com.example.Daily", property.getClassMap("handler.Alarm.daily"));
	}

	@Test
	public void taskWithoutNameIsRefused() {
		assertNull(TaskPropertyReader.readProperty("<task><name></name><autoexec>yes</autoexec></task>"));
	}

	@Test
	public void brokenXmlIsRefused() {
		// The unclosed autoexec element gives null rather than an exception.
		assertNull(TaskPropertyReader.readProperty("<task><name>Weather</name><autoexec>yes</task>"));
	}
}
