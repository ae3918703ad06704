/*
 * Animates a solid built from the vertex and plane tables below and draws it into a Graphics. The
 * constructor turns the tables into MyPlane objects and precomputes a sine table and a shaded
 * palette from the given colour. Each step() rotates and projects every plane, advances the three
 * angles, and records which planes face the viewer as a list ending in -1. paint() then draws
 * either every outline or only the listed planes, filled or outlined according to drawingmode.
 * setSize has to run before step, because projection centres on width and height.
 */
package de.braretro.coto.Jacamerops;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Enumeration;
import java.util.Vector;

class MySolid {

    /**
     * theedges holds x, y, z triples indexed by vertex. theplanes starts with the point count per
     * plane, followed by one group of five entries per plane: the vertex indices, then the plane's
     * fixed colour index.
     */
    int [] theedges = {-50,-50,50,-50,50,50,50,50,50,50,-50,50,-50,-50,-50,-50,50,-50,50,50,-50,50,-50,-50};
    int [] theplanes = {4,0,1,2,3,3,4,7,6,5,3,0,4,5,1,1,3,2,6,7,1,1,5,6,2,2,0,3,7,4,2};

    public static final int MODE_WIRE = 0;
    public static final int MODE_HIDDEN = 1;
    public static final int MODE_FILLED = 2;
    public static final int MODE_FLAT = 3;
    public static final int MODE_LAST = MODE_FLAT;

    int nplane;
    int xarc, yarc, zarc;
    int width, height;
    int maxx1;
    int colfac;
    int zoom;
    int zvp;
    int stepx, stepy, stepz;
    int drawingmode;
    int color_correct;
    MyPlane [] planes;
    Color col;
    Color [] cols;

    /**
     * SIN covers a full turn in MAXSIN steps, and COSOFF is a quarter of that, so cosine is read
     * as the sine shifted by COSOFF.
     */
    static final int COLCNT = 32;
    static final int MAXSIN = 512;
    static final int COSOFF = MAXSIN/4;
    double [] SIN;

    public MySolid(Color col) {
	this.col = col;
	nplane = 0;
	planes = null;
	drawingmode = MODE_WIRE;
	stepx = 6;
	stepy = 2;
	stepz = 2;
	zoom  = 100;

	zvp = 200;
	zarc = yarc = xarc = 0;

	maxx1 = 0;
	colfac = 0;
	color_correct = 1;

	cols = new Color[COLCNT];

	int cred = col.getRed();
	int cgrn = col.getGreen();
	int cblu = col.getBlue();
	int alph = col.getAlpha();

	// cols[i] scales each channel by i/COLCNT and keeps alpha, so cols[0] is black and, for a red
	// of 255, cols[16] has red 127.
	for (int i = 0; i < COLCNT; i++) {
	    cols[i] = new Color(i*cred/COLCNT,
				i*cgrn/COLCNT,
				i*cblu/COLCNT,
				alph);
	}

	SIN = new double [MAXSIN];

	final double co = 2*Math.PI/MAXSIN;

	for (int i = 0; i < SIN.length; i++) {
	    SIN[i] = Math.sin(i*co);
	}

	nplane = (theplanes.length - 1) / 5;
	planes = new MyPlane [nplane];
	for (int i = 0; i < nplane; i++) {
	    Vector v = new Vector();
	    for (int j = 0; j < theplanes[0]; j++) {
		int ind = theplanes[i*5+j+1];
		int x = theedges[3*ind+0];
		int y = theedges[3*ind+1];
		int z = theedges[3*ind+2];
		v.add(new MyPoint(x,y,z));
	    }
	    planes[i]= new MyPlane(v,theplanes[i*5+theplanes[0]+1]);
	    colfac = Math.max(theplanes[0],colfac);
	}
	// colfac spreads the fixed colour indices over the palette; cols[colfac*cfix] in paint needs
	// colfac*cfix to stay below COLCNT.
	colfac = COLCNT / colfac;
    }

    /**
     * Arguments must be non-negative for the modulo to give a valid index; step keeps the arcs
     * between 0 and MAXSIN-1.
     */
    double mysin(int v) {
	return SIN[v % MAXSIN];
    }

    double mycos(int v) {
	return SIN[(v+COSOFF) % MAXSIN];
    }

    public void setDrawingMode(int mode) {
	drawingmode = mode;
    }

    public void setSize(int w, int h) {
	width = w;
	height = h;
	zoom = Math.min(w,h);
	// maxx1 is reset so brightness scaling starts again for the new size.
	maxx1 = 0;
    }

    public void step() {
	double xsin = mysin(xarc);
	double ysin = mysin(yarc);
	double zsin = mysin(zarc);
	double xcos = mycos(xarc);
	double ycos = mycos(yarc);
	double zcos = mycos(zarc);

	int i;

	for (i=0; i < nplane; i++) {
	    planes[i].step(xsin,ysin,zsin,xcos,ycos,zcos,zoom,width,height);
	}

	xarc = (xarc + stepx) % MAXSIN;
	yarc = (yarc + stepy) % MAXSIN;
	zarc = (zarc + stepz) % MAXSIN;

	int n = 0;
	for (i = 0; i < nplane; i++) {
	    int x = planes[i].dx[0];
	    int y = planes[i].dy[0];
	    int x1 = planes[i].dx[1];
	    int y1 = planes[i].dy[1];
	    int x2 = planes[i].dx[2];
	    int y2 = planes[i].dy[2];

	    // ugly normal
	    x1 -= x;
	    y1 -= y;
	    x2 -= x;
	    y2 -= y;
	    x1 *= y2;
	    y1 *= x2;
	    x1 = y1 - x1;

	    // A negative cross product means the plane faces away, so it is skipped; otherwise x1,
	    // twice the projected triangle area, becomes its brightness.
	    if (x1 >= 0) {
		if (x1 > maxx1) {
		    maxx1 = x1;
		    // rounded up, so it is at least 1 and x1/color_correct stays below COLCNT
		    color_correct = (maxx1+COLCNT-2)/(COLCNT-1);
		}
		// The visible list is written into the number fields of the first n planes, not into the
		// planes it names; n never passes i.
		planes[n++].number = i;
		planes[i].cvar = x1/color_correct;
	    }
	}
	planes[n].number = -1;
    }

    public  void paint(Graphics g) {
	((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					 RenderingHints.VALUE_ANTIALIAS_ON);

	g.setColor(col);

	if (drawingmode == MODE_WIRE) {
	    for (int i = 0; i < nplane; i++) {
		planes[i].paint(g);
	    }
	}
	else {
	    // Relies on the -1 end marker written by step; before the first step, planes[0].number is
	    // still -1 from the constructor, so nothing is drawn.
	    for (int i = 0; planes[i].number != -1; i++) {
		MyPlane p = planes[planes[i].number];

		switch (drawingmode) {
		// Hidden mode keeps the colour set above and only outlines the visible planes.
		case MODE_HIDDEN: break;
		case MODE_FLAT: {
		    g.setColor(cols[p.cvar]);
		    break;
		}
		default:
		    g.setColor(cols[colfac*p.cfix]);
		}
		p.paint(g);
	    }
	}
    }


    class MyPoint {
	int x,y,z;

	public MyPoint(int x, int y, int z) {
	    this.x = x;
	    this.y = y;
	    this.z = z;
	}
    }

    class MyPlane {
	int number;
	int cfix;
	int cvar;
	MyPoint [] points;
	int [] dx,dy;

	public MyPlane(Vector pts, int cfix) {
	    this.cfix = cfix;
	    number = -1;
	    cvar = 0;

	    int npoints = pts.size();
	    dx = new int[npoints];
	    dy = new int[npoints];
	    points = new MyPoint[npoints];

	    int i = 0;
	    for (Enumeration e = pts.elements(); e.hasMoreElements();) {
		points[i++] = (MyPoint)e.nextElement();
	    }
	}

	public void step(double xsin, double ysin, double zsin,
			 double xcos, double ycos, double zcos,
			 int zoom, int width, int height) {
	    // Rotates about x, then y, then z, moves the point zvp units away, and divides by depth:
	    // with all angles at zero and a zoom of 200, the point (50,0,0) lands at 50 plus half the
	    // width.
	    for (int i=0; i<points.length; i++) {
		double x = points[i].x;
		double y = points[i].y;
		double z = points[i].z;

		double t = y;
		y = y*xcos-z*xsin;
		z = t*xsin+z*xcos;
		t = x;
		x = x*ycos+z*ysin;
		z = t*ysin-z*ycos;
		t = x;
		x = x*zcos-y*zsin;
		y = t*zsin+y*zcos;

		z += zvp;

		x = x*zoom/z + width /2.;
		y = y*zoom/z + height/2.;

		dx[i] = (int)x;
		dy[i] = (int)y;
	    }
	}

	public void paint(Graphics g) {
	    switch (drawingmode) {
	    case MODE_FILLED:
	    case MODE_FLAT: {
		g.fillPolygon(dx,dy,points.length);
		break;
	    }
	    default: {
		Graphics2D g2d = (Graphics2D)g;
		// Wire and hidden outlines use a width-10 stroke with butt caps, and that stroke stays set
		// on the Graphics afterwards.
		BasicStroke stroke = new BasicStroke(10,
						     BasicStroke.CAP_BUTT,
						     BasicStroke.JOIN_BEVEL);
		g2d.setStroke(stroke);
		g2d.drawPolygon(dx,dy,points.length);
		break;
	    }
	    }
	}
    }
}
