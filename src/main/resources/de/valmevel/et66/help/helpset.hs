<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE helpset PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp HelpSet Version 2.0//EN" "http://java.sun.com/products/javahelp/helpset_2_0.dtd">
<helpset version="2.0" xml:lang="de">
	<title>ET 6-6-R Auswertungsprogramm - Handbuch</title>
	<maps>
		<homeID>einleitung</homeID>
		<mapref location="map.jhm"/>
	</maps>
	<view>
		<name>TOC</name>
		<label>Inhalt</label>
		<type>javax.help.TOCView</type>
		<data>toc.xml</data>
	</view>
</helpset>
