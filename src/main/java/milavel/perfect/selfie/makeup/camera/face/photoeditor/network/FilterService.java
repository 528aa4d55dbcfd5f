package milavel.perfect.selfie.makeup.camera.face.photoeditor.network;

import g.d0;
import g.w;

import j.y.e_2;
import j.y.i_2;
import j.y.j_2;
import j.y.m;
import j.y.o;
import j.y.v;

import java.util.Map;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.FilterGroup;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.ImageId;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.ImageIdAndFilter;

/**
 * API client interface
 */
public interface FilterService {
    @e_2
    j.b_2<Map<String, FilterGroup>> fetchFilterGroups(@v String url);

    /**
     * Sends the body as JSON; the reply stays a d0 so FilterApi can tell a result from a JSON
     * error by its content type.
     */
    @i_2("Content-Type: application/json")
    @m("/transform")
    j.b_2<d0> transformImage(
           @j.y.a_2 ImageIdAndFilter imageIdAndFilter);

    /**
     * Posts to /upload as a single part, which FilterApi.uploadImage names "file".
     */
    @j_2
    @m("/upload")
    j.b_2<ImageId> uploadImage(@o w.b_2 file);
}
