package com.valtelio.blogmento;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class TemplateEngine {
	VelocityEngine ve = null;

	public TemplateEngine() {
		
		try {
			ve = new VelocityEngine();
			// Templates load from the directory named by the styles system property. Failures here
			// are only printed, so they surface later, in doTemplate.
			String stylePath = System.getProperty("styles"); 
			Properties p = new Properties();
			p.setProperty("file.resource.loader.path", stylePath);
			// Velocity's own logging is switched off.
			p.setProperty( "runtime.log.logsystem.class",
					 "org.apache.velocity.runtime.log.NullLogSystem" );			
			ve.init(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
    /**
     * Merges templateFileName with state's lists and selections, template's output file and two
     * helper objects, writing to out. The writer is flushed but not closed, so out stays open for
     * the caller.
     */
    public void doTemplate(PrintStream out, String templateFileName, BlogState state, Template template) throws Exception {
		Logger.log("TemplateEngine.doTemplate(" + out + "," + templateFileName + ")");
		VelocityContext context = new VelocityContext();		
		org.apache.velocity.Template t = ve.getTemplate(templateFileName);
		context.put("items", state.getItems());
		context.put("subjects", state.getSubjects());
		context.put("currentSubject", state.getCurrentSubject());
		context.put("channel", state.getCurrentChannel());
		context.put("dirPrefix", state.getDirPrefix());		
		context.put("calendar", state.getCalendar());
		context.put("outputFile", template.getOutputFile());
		
		context.put("utils", new Utilities());
		context.put("maths", new FunnyMaths());
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
		t.merge(context, writer);
		writer.flush();			
	}
}
